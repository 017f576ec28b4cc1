/*
 * Random int helpers, each drawing from a new java.util.Random over [0, range).
 */
package yd.util.num;

import java.util.Random;

public class NumUtil {
    /** 
     * 产生不重复的随机数 
     * */  
    public static int[] getIntRandArray(int count, int range) {  
        int[] result = new int[count];  
        boolean[] flags = new boolean[range];  
        Random random = new Random();  
        // Redraws until count distinct values are found, so count must not exceed range; with
        // count 3 and range 5 it fills result[2], result[1], result[0] in turn.
        while (count > 0) {  
            int tmp = random.nextInt(range);//生成[0,range)之间的一个整数  
            if (!flags[tmp]) {  
                count--;  
                result[count] = tmp;  
                flags[tmp] = true;//标记该随机数已生成  
            }  
        }  
        return result;  
    }  
    
    public static int getIntRandNum(int range) {  
        Random random = new Random();
        return random.nextInt(range);
    }  
    
}

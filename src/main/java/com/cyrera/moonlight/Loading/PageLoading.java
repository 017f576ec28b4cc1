/*
 * Builds a transparent-themed dialog that shows an animated image above a caller-supplied message.
 * The dialog cannot be cancelled, so the caller must show and dismiss it.
 */
package com.cyrera.moonlight.Loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrera.moonlight.R;

//页面加载条
public class PageLoading {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its size comes from the params passed to
        // setContentView below.
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);
        ImageView img = v.findViewById(R.id.img);
        TextView tipText = v.findViewById(R.id.tipTextView);
        tipText.setText(msg);
        // The layout's image must hold an AnimationDrawable, or this cast throws. The animation
        // starts before the dialog is shown.
        AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
        anim.start();
        Dialog loadingDialog = new Dialog(context, R.style.Theme_Transparent);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}

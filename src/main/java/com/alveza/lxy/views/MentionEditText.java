package com.alveza.lxy.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Comment input of the player's reply dialog.
 */
public class MentionEditText extends AppCompatEditText {

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

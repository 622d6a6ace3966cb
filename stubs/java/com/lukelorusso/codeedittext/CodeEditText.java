// Stand-in for com.lukelorusso:codeedittext (CodeEditText), which no registry here serves: a plain
// numeric field that reports the code typed so far and whether all of its digits are in.
package com.lukelorusso.codeedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CodeEditText extends AppCompatEditText {
    /**
     * This stub always wants four digits and reads none of the library's own attributes from
     * attrs, while the real widget lets its length be set.
     */
    private static final int CODE_LENGTH = 4;

    private Function1<? super Pair<String, Boolean>, Unit> onCodeChangedListener;

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setEms(CODE_LENGTH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onCodeChangedListener != null) {
                    String code = s.toString();
                    onCodeChangedListener.invoke(new Pair<>(code, code.length() == CODE_LENGTH));
                }
            }
        });
    }

    public void setOnCodeChangedListener(Function1<? super Pair<String, Boolean>, Unit> listener) {
        this.onCodeChangedListener = listener;
    }
}

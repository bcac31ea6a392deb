/*
 * Watches an EditText to remove emoji-like input and to trim text past mMaxLength.
 * beforeTextChanged saves the text and cursor before each edit. onTextChanged puts the saved text
 * back when an insert of two or more chars holds a non-ordinary char, and uses resetText to skip
 * the change its own setText causes. afterTextChanged deletes the char before the cursor when
 * charSequence, kept from beforeTextChanged, is longer than mMaxLength.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hikvision.automobile.AutoMobileApplication;

public class TextWatcherWithMaxLength implements TextWatcher{
    public int mMaxLength = 0;
    public EditText mEditText;
    public InputMethodManager imm;
    public CharSequence charSequence = "";//EditText输入的字符
    public boolean resetText;
    public String inputAfterText;
    public int cursorPos;

    public TextWatcherWithMaxLength(EditText editText, int maxLength) {
        mEditText = editText;
        mMaxLength = maxLength;
        imm = (InputMethodManager) AutoMobileApplication.getAutoMobileContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // While resetText is set, the saved text and cursor are kept, so the restore uses the text
        // from before the emoji edit.
        if (!resetText) {
            //记住光标位置
            cursorPos = mEditText.getSelectionEnd();
            inputAfterText = s.toString();
        }
        charSequence = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!resetText) {
            // Only inserts of two or more chars are checked, since one emoji is a surrogate pair
            // of two chars.
            if(count >= 2) { //表情符号的字符长度最小为2
                CharSequence input = s.subSequence(start, start+count);
                if(containsEmoji(input.toString())){ //judge the input whether is emoji
                    // Set before setText because setText fires this watcher again, and the else
                    // branch clears the flag on that nested call.
                    resetText = true;
                    //去除输入的表情
                    mEditText.setText(inputAfterText);
                    CharSequence text = mEditText.getText();
                    //重新设置光标在最后显示
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        }else {
            resetText = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = mEditText.getSelectionStart();
        int selectionEnd = mEditText.getSelectionEnd();
        // selectionStart > 0 keeps the delete in range. restartInput makes the keyboard reload the
        // edited text.
        if (charSequence.length() > mMaxLength && selectionStart > 0) {
            s.delete(selectionStart - 1, selectionEnd);
            imm.restartInput(mEditText);
        }
    }

    /**
     * 含有非普通字符(如表情)时返回 true
     */
    private static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            // Any char outside the ordinary ranges, such as a surrogate half, counts as emoji.
            if (!isOrdinaryCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为普通字符(非表情)
     */
    private static boolean isOrdinaryCharacter(char codePoint) {
        // Ordinary means 0, tab, newline, carriage return and the two BMP ranges that skip the
        // surrogate block, so each half of a surrogate pair (0xD800–0xDFFF) is not ordinary.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}

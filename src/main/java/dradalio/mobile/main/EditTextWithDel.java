/*
 * EditText that swaps its right-hand drawable between a clear icon and a normal icon, and empties
 * itself when the right edge is tapped. The focus listener and the text watcher both call
 * showClearIcon, which picks the icon from the current text length. onTouchEvent clears the text
 * on a release inside the rightmost 30 pixels while the field has focus, then still passes the
 * event on.
 */
package dradalio.mobile.main;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextWithDel extends EditText {

    /**
     * Shown at the right edge while there is text; the focus and text callbacks switch it with
     * normalIcon.
     */
    private Drawable clearIcon;
    private Drawable normalIcon;
    public EditTextWithDel(Context context) {
        super(context);
        // The context has to be assigned before initView, which loads both drawables through it;
        // each constructor does this in the same order.
        this.context=context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    private Context context;

    private void initView() {
        clearIcon = context.getResources().getDrawable(R.drawable.input_box_clear);
        normalIcon=context.getResources().getDrawable(R.drawable.input_box);
        // 设置EditText输入框的焦点改变监听器
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the clear icon only if text exists; losing focus always
                // shows the normal icon.
                if (hasFocus) {
                    showClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        });

        // 设置EditText内容改变的监听器
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // showClearIcon shows the clear icon for non-empty text and the normal icon for empty text.
                showClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // This sees the text before the edit, so the icon may briefly reflect the old
                // content until onTextChanged runs.
                showClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 有内容时显示清空控件的图标
     */

    private void showClearIcon() {
        // An empty field gets the normal icon instead of no drawable.
        String text = this.getText().toString();
        if (text.length()>0)   {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            hideClearIcon();
        }
    }
    public void hideClearIcon() {
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, normalIcon, null);
    }

    /**
     * 有焦点时，点击输入框右侧30像素宽的区域即清空内容
     */


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hasFocus() && event.getAction() == MotionEvent.ACTION_UP) {
            // Raw screen coordinates are used because getGlobalVisibleRect is also in screen
            // coordinates.
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Log.d("EditText", "eventX="+eventX+"eventY="+eventY);
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Keeps only the rightmost 30 px: a right edge of 500 gives a hot zone of x 470 to
            // 499, since Rect.contains excludes the right edge.
            rect.left= rect.right-30;
            if (rect.contains(eventX, eventY)) {
                //清空EditText
                this.setText("");
                // setText("") already fired the watcher; this sets the normal icon explicitly
                // after clearing.
                this.setCompoundDrawablesWithIntrinsicBounds(null, null,normalIcon,null);
            }
        }

        return super.onTouchEvent(event);
    }

}

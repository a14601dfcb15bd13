package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.AppContext;
import app.core.AppLog;
import app.core.MediaUtils;

/**
 * 支持将文本自动换行的TextView
 *
 */
public class SplitTextView extends TextView {

    private boolean splitEnabled = true;

    public SplitTextView(Context context) {
        this(context, null);
    }

    public SplitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        AppLog.logDebug("ywc", "getWidth:" + getWidth());
        AppLog.logDebug("ywc", "getHeight:" + getHeight());

        // Size is known only after the first layout, so the first measurement uses the text
        // unchanged. Each later measurement re-splits the already split text, and sets it only
        // when that changes it, since setText asks for another layout.
        if (getWidth() > 0 && getHeight() > 0) {

            String rawText = splitText(this);
            if (!TextUtils.isEmpty(rawText) && !rawText.equals(getText().toString())) {

                setText(rawText);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private String splitText(TextView tv) {
        AppLog.logDebug("ywc", "autoSplitText");
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息

        // This is the width available for text; for example, 300 px wide with 16 px padding on
        // each side gives 268.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        AppLog.logDebug("ywc", "rawText:" + rawText);
        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // Walks the line one character at a time, measuring each character on its own.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float charWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += charWidth;
                    // Leaves a 5 dp margin so the hyphen added at the break fits on the line. A
                    // character too wide for the limit on its own still takes the line.
                    if (lineWidth <= tvWidth - MediaUtils.dpToPx(AppContext.getContext(), 5.0F) || lineWidth == charWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("-\n");
                        lineWidth = 0;
                        // Steps back so the character that did not fit starts the next line.
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        // The newline added after the last line stays only when the raw text ended with one.
        if (!rawText.endsWith("\n")) {
            //把多余的\n去掉
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        //返回拆分后的文本
        return sbNewText.toString();
    }
}

// Replacement for the wheel picker library (not served by any registry): written from this
// project's calls. A vertical wheel of values: it holds its data and its selected and current
// positions, draws the items around the current one, and when the user drags it to another item it
// selects that item and tells its OnItemSelectedListener. Style setters keep their values.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int currentItemPosition;
    private OnItemSelectedListener onItemSelectedListener;

    private int visibleItemCount = 7;
    private int selectedItemTextColor = Color.BLACK;
    private int itemTextColor = Color.GRAY;
    private int itemTextSize;
    private int itemSpace;
    private int indicatorSize;
    private int indicatorColor;
    private int curtainColor;
    private int itemAlign;
    private boolean cyclic;
    private boolean debug;
    private boolean indicator;
    private boolean curtain;
    private boolean atmospheric;
    private boolean curved;
    private String maximumWidthText;

    private float downY;
    private float dragOffset;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
        setSelectedItemPosition(currentItemPosition);
        requestLayout();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** Moves the wheel to the position, kept within the data; the listener is not told. */
    public void setSelectedItemPosition(int position) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        currentItemPosition = position;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int itemHeight() {
        return itemTextSize + itemSpace;
    }

    /**
     * Releasing jumps straight to the item nearest the drag, with no fling or scroll animation;
     * the library scrolls the wheel with inertia and then settles on an item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragOffset = 0;
                int steps = Math.round((downY - event.getY()) / itemHeight());
                if (steps != 0 && !data.isEmpty()) {
                    int position = currentItemPosition + steps;
                    if (cyclic) {
                        position = ((position % data.size()) + data.size()) % data.size();
                    }
                    setSelectedItemPosition(position);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition),
                                currentItemPosition);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(itemTextSize);
        float width = paint.measureText(maximumWidthText != null ? maximumWidthText : "0000");
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(visibleItemCount * itemHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(itemTextSize);
        int half = visibleItemCount / 2;
        float centerY = getHeight() / 2f + dragOffset;
        for (int i = -half; i <= half; i++) {
            int index = currentItemPosition + i;
            if (cyclic && !data.isEmpty()) {
                index = ((index % data.size()) + data.size()) % data.size();
            }
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f,
                    centerY + i * itemHeight() + itemTextSize / 3f, paint);
        }
    }

    public void setMaximumWidthText(String text) {
        maximumWidthText = text;
        requestLayout();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    /**
     * The count is kept as given here, whereas the library raises an even count to the next odd
     * number.
     */
    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
    }

    public int getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    /**
     * Only the flag is stored here, as with the curtain, atmospheric and curved setters below.
     * This stub's onDraw draws none of these effects, while the library draws an indicator, a
     * curtain, fading and a curved wheel.
     */
    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
    }

    public int getCurtainColor() {
        return curtainColor;
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
    }

    public void setCurved(boolean isCurved) {
        curved = isCurved;
    }

    public int getItemAlign() {
        return itemAlign;
    }

    /**
     * Only the value is stored: onDraw always centres the text, whereas the library aligns items
     * left or right according to this value.
     */
    public void setItemAlign(int align) {
        itemAlign = align;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
    }
}

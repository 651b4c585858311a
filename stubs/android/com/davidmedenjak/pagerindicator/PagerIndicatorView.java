/*
 * Replacement for the pager indicator library (not served by the registries here): draws one dot
 * per page of the pager's adapter, the current page's dot in another colour.
 */
package com.davidmedenjak.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PagerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager2PagerListener pager;

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setPager(ViewPager2PagerListener pager) {
        this.pager = pager;
        pager.attach(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null) {
            return;
        }
        int count = pager.getPageCount();
        float spacing = radius * 3;
        float x = (getWidth() - (count - 1) * spacing) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentPage() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}

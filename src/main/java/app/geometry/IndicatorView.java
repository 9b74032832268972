package app.geometry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The sliding dot of a pager indicator: a head and a foot circle, each a FloatTriple of centre x
 * (valueOne), centre y (valueTwo) and radius (valueThree), joined by a shape that narrows between
 * them. The owner moves the points and then calls refresh (or invalidate).
 */
public class IndicatorView extends View {
    private final FloatTriple headPoint = new FloatTriple();
    private final FloatTriple footPoint = new FloatTriple();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public IndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public FloatTriple getHeadPoint() {
        return headPoint;
    }

    public FloatTriple getFootPoint() {
        return footPoint;
    }

    public void refresh() {
        invalidate();
    }

    private void makePath() {
        float midX = (headPoint.getValueOne() + footPoint.getValueOne()) / 2;
        float midY = (headPoint.getValueTwo() + footPoint.getValueTwo()) / 2;
        path.reset();
        path.moveTo(headPoint.getValueOne(), headPoint.getValueTwo() - headPoint.getValueThree());
        path.quadTo(midX, midY, footPoint.getValueOne(), footPoint.getValueTwo() - footPoint.getValueThree());
        path.lineTo(footPoint.getValueOne(), footPoint.getValueTwo() + footPoint.getValueThree());
        path.quadTo(midX, midY, headPoint.getValueOne(), headPoint.getValueTwo() + headPoint.getValueThree());
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        makePath();
        canvas.drawPath(path, paint);
        canvas.drawCircle(headPoint.getValueOne(), headPoint.getValueTwo(), headPoint.getValueThree(), paint);
        canvas.drawCircle(footPoint.getValueOne(), footPoint.getValueTwo(), footPoint.getValueThree(), paint);
    }
}

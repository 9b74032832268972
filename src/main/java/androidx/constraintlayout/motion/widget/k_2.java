/*
 * Places a view at one point of a motion path using interpolated values, and reports where the
 * view's center is moving. Values arrive as parallel arrays of slot numbers, values and rates.
 * Slots 1 to 4 replace the stored x, y, width and height, and j also reads slot 5 as an extra
 * rotation. h only computes the center point and its velocity. j writes the bounds into the view,
 * can turn the view to follow its heading, and re-measures the view when needed. When z is set, x
 * and y act as a radius and an angle around z's center at the same progress.
 */
package androidx.constraintlayout.motion.widget;

import android.view.View;

import java.util.Arrays;
import java.util.LinkedHashMap;

class k_2 implements Comparable<k_2> {
    /**
     * Slot names in slot order. Indexes 1 to 5 match how j treats x, y, width, height and the
     * rotation; slot 0 is not applied here.
     */
    static String[] E = {"position", "x", "y", "width", "height", "pathRotate"};
    androidx.constraintlayout.core.motion.utils.Easing m;
    float o;
    float p;
    /**
     * q, r, s and t are the stored x, y, width and height. h and j start from them and replace
     * only the slots the caller supplies.
     */
    float q;
    float r;
    float s;
    float t;
    int n;
    float u;
    float v;
    int w;
    int x;
    float y;
    /**
     * When non-null, h and j read x as a radius and y as an angle around this controller's center,
     * not as screen coordinates.
     */
    MotionController z;
    LinkedHashMap<String, androidx.constraintlayout.widget.ConstraintAttribute> A;
    int B;
    /**
     * C and D hold the current values and rates, indexed by slot number, and j reuses them across
     * calls.
     */
    double[] C;
    double[] D;

    public k_2() {
        this.n = 0;
        this.u = Float.NaN;
        this.v = Float.NaN;
        int mode = Key.UNSET;
        this.w = mode;
        this.x = mode;
        this.y = Float.NaN;
        this.z = null;
        this.A = new LinkedHashMap<>();
        this.B = 0;
        this.C = new double[18];
        this.D = new double[18];
    }

    @Override
    public int compareTo(k_2 other) {
        // Orders by p, and Float.compare places NaN after every number.
        return Float.compare(this.p, other.p);
    }

    void h(double progress, int[] types, double[] values, float[] point, double[] rates, float[] velocity) {
        float pathX = this.q;
        float pathY = this.r;
        float pathWidth = this.s;
        float pathHeight = this.t;
        float dx = 0.0F;
        float dWidth = 0.0F;
        float dy = 0.0F;
        float dHeight = 0.0F;
        int i = 0;
        // Each entry writes one local slot. Types other than 1 to 4 are skipped, and if a type
        // repeats, the last entry wins.
        while (i < types.length) {
            float value = (float) values[i];
            float rate = (float) rates[i];
            int type = types[i];
            if (type != 1) {
                if (type == 2) {
                    pathY = value;
                    dy = rate;
                } else if (type != 3) {
                    if (type == 4) {
                        pathHeight = value;
                        dHeight = rate;
                    }
                } else {
                    pathWidth = value;
                    dWidth = rate;
                }
            } else {
                pathX = value;
                dx = rate;
            }
            i++;
        }
        // The center moves at the edge rate plus half the size rate, so dx 2 and dWidth 4 give a
        // velocity of 4.
        float velocityX = dWidth / 2.0F + dx;
        float velocityY = dHeight / 2.0F + dy;
        MotionController relative = this.z;
        if (relative != null) {
            // x and y are a radius and an angle around the center of the relative path
            float[] center = new float[2];
            float[] centerVelocity = new float[2];
            relative.getCenter(progress, center, centerVelocity);
            float centerX = center[0];
            float centerY = center[1];
            float centerVelocityX = centerVelocity[0];
            float centerVelocityY = centerVelocity[1];
            double radius = pathX;
            double angle = pathY;
            // Angle 0 puts the center radius units above the relative center: center (100, 200)
            // with radius 50 gives (100, 150). Angle pi/2 gives (150, 200).
            double anchorX = centerX + Math.sin(angle) * radius;
            pathY = (float) (centerY - radius * Math.cos(angle) - pathHeight / 2.0F);
            double dRadius = dx;
            double baseVelocityX = centerVelocityX + Math.sin(angle) * dRadius;
            double cos = Math.cos(angle);
            double dAngle = dy;
            velocityY = (float) (centerVelocityY - dRadius * Math.cos(angle) + Math.sin(angle) * dAngle);
            velocityX = (float) (baseVelocityX + cos * dAngle);
            pathX = (float) (anchorX - pathWidth / 2.0F);
        }
        // The point returned is the center of the box, not its top-left corner.
        point[0] = pathX + pathWidth / 2.0F + 0.0F;
        point[1] = pathY + pathHeight / 2.0F + 0.0F;

        velocity[0] = velocityX;
        velocity[1] = velocityY;
    }

    void j(float progress, View view, int[] types, double[] values, double[] rates, double[] cycle, boolean forceMeasure) {
        float pathX = this.q;
        float pathY = this.r;
        float pathWidth = this.s;
        float pathHeight = this.t;
        // Growth reads only the last slot number, so types must be ascending for every slot to
        // fit.
        if (types.length != 0 && this.C.length <= types[types.length - 1]) {
            int size = types[types.length - 1] + 1;
            this.C = new double[size];
            this.D = new double[size];
        }
        // NaN marks slots not supplied in this call. D is not reset, so its entries are read only
        // for slots that have a value or a cycle offset.
        Arrays.fill(this.C, Double.NaN);
        int i = 0;
        while (i < types.length) {
            this.C[types[i]] = values[i];
            this.D[types[i]] = rates[i];
            i++;
        }
        i = 0;
        float rotate = Float.NaN;
        float dx = 0.0F;
        float dy = 0.0F;
        float dWidth = 0.0F;
        float dHeight = 0.0F;
        while (true) {
            double[] current = this.C;
            if (i >= current.length) {
                break;
            }
            double value = 0.0;
            // A slot is used when it has a value or a nonzero cycle offset, and the offset is
            // added to the value. Value 10 with offset 2 gives 12; a missing value with offset 3
            // gives 3. cycle, when given, must be at least as long as C.
            if (!Double.isNaN(current[i]) || cycle != null && cycle[i] != 0.0) {
                if (cycle != null) {
                    value = cycle[i];
                }
                if (!Double.isNaN(this.C[i])) {
                    value = this.C[i] + value;
                }
                float newValue = (float) value;
                float rate = (float) this.D[i];
                if (i != 1) {
                    if (i == 2) {
                        pathY = newValue;
                        dy = rate;
                    } else if (i != 3) {
                        if (i == 4) {
                            pathHeight = newValue;
                            dHeight = rate;
                        } else if (i == 5) {
                            rotate = newValue;
                        }
                    } else {
                        pathWidth = newValue;
                        dWidth = rate;
                    }
                } else {
                    pathX = newValue;
                    dx = rate;
                }
            }
            i++;
        }
        MotionController relative = this.z;
        if (relative != null) {
            // x and y are a radius and an angle around the center of the relative path
            float[] center = new float[2];
            float[] centerVelocity = new float[2];
            relative.getCenter(progress, center, centerVelocity);
            float centerX = center[0];
            float centerY = center[1];
            float centerVelocityX = centerVelocity[0];
            float centerVelocityY = centerVelocity[1];
            double radius = pathX;
            double angle = pathY;
            double anchorX = centerX + Math.sin(angle) * radius;
            pathY = (float) (centerY - Math.cos(angle) * radius - pathHeight / 2.0F);
            double dRadius = dx;
            double baseVelocityX = centerVelocityX + Math.sin(angle) * dRadius;
            double cosRadius = Math.cos(angle) * radius;
            double dAngle = dy;
            float velocityX = (float) (baseVelocityX + cosRadius * dAngle);
            pathX = (float) (anchorX - pathWidth / 2.0F);
            float velocityY = (float) (centerVelocityY - dRadius * Math.cos(angle) + radius * Math.sin(angle) * dAngle);
            // The computed velocity is written back into the caller's rates array at indexes 0 and
            // 1.
            if (rates.length >= 2) {
                rates[0] = velocityX;
                rates[1] = velocityY;
            }
            if (!Float.isNaN(rotate)) {
                // Slot 5 is added to the path's heading in degrees, so an offset of 0 makes the
                // view face its direction of travel.
                view.setRotation((float) (rotate + Math.toDegrees(Math.atan2(velocityY, velocityX))));
            }
        } else {
            if (!Float.isNaN(rotate)) {
                // Without z, the heading comes from the center velocity. Rates of 1 for x and y
                // with zero size rates give atan2(1, 1), which is 45 degrees, plus the offset.
                view.setRotation((float) (0.0F + (rotate + Math.toDegrees(Math.atan2(dy + dHeight / 2.0F, dx + dWidth / 2.0F)))));
            }
        }
        // FloatLayout takes fractional bounds, so rounding and measuring are skipped.
        if (view instanceof FloatLayout) {
            ((FloatLayout) view).layout(pathX, pathY, pathWidth + pathX, pathY + pathHeight);
            return;
        }
        // The edges are rounded, not the size: x 10.4 with width 20.3 gives left 10 and right 31,
        // a width of 21. The cast truncates toward zero, so this rounds half up only for
        // non-negative positions.
        float roundedX = pathX + 0.5F;
        int left = (int) roundedX;
        float roundedY = pathY + 0.5F;
        int top = (int) roundedY;
        int right = (int) (roundedX + pathWidth);
        int bottom = (int) (roundedY + pathHeight);
        int width = right - left;
        int height = bottom - top;
        // Measuring is skipped when the rounded size is unchanged and forceMeasure is false;
        // layout always runs.
        if (width != view.getMeasuredWidth() || height != view.getMeasuredHeight() || forceMeasure) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
        }
        view.layout(left, top, right, bottom);
    }

}

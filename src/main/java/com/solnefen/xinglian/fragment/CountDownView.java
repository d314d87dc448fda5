/*
 * Draws a circular countdown: a white disc, a filled inner circle, a gray ring, and a progress arc
 * from 12 o'clock, with the remaining seconds or "完成" in the middle. start() drives an int
 * ValueAnimator from 0 to maxProgress. Each frame stores progress and invalidates, and onDraw
 * turns progress into the arc's sweep and the shown seconds. Sizes and colors are read from the
 * CountDownView styleable in the constructor, and the setters change the shared fields and paints
 * before asking for a redraw. onMeasure keeps the view square, and every radius is derived from
 * half its drawn width.
 */
package com.solnefen.xinglian.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.solnefen.xinglian.R;

public class CountDownView extends View {
    // 画笔
    public Paint innerPaint,arcPaint,whitePaint;
    public Paint textPaint;

    // 默认宽度 单位为px
    public int strokeWidth;

    // 最大进度
    public int maxProgress = 200;

    // 当前进度
    public int progress;

    /**
     * Created on the first start() and reused afterwards, keeping its first update listener and
     * interpolator.
     */
    public ValueAnimator animator;

    // 实时扫过的角度
    public float sweepAngle;

    // 文字的颜色
    public int textColor = 0xFF0000FF;

    // 文字的大小 单位为px
    public int textSize;
    /**
     * Fill color of the inner circle, also set by setFirstColor.
     */
    public int backgroundColor;
    /**
     * Arc color, also set by setSecondColor; while a gradient shader is on arcPaint, the shader
     * supplies the arc's colors instead.
     */
    public int progressColor;

    /**
     * When true, drawRing paints the arc with a diagonal LinearGradient over gradientColors
     * instead of a flat progressColor.
     */
    public boolean useGradient = false;
    public int [] gradientColors = new int[]{Color.parseColor("#2773FF"),Color.parseColor("#27C0D2"),Color.parseColor("#40C66E")};

    public CountDownView(Context context) {
        this(context,null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // An attribute that is absent keeps the field default (strokeWidth, textSize,
        // backgroundColor and progressColor stay 0).
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownView,defStyleAttr,0);
        // Iterating getIndex over getIndexCount visits only attributes that were given a value, so
        // the fallback arguments below are not what fills an absent attribute.
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i ++){
            int attr = typedArray.getIndex(i);

            switch (attr){
                case R.styleable.CountDownView_cdv_circleWidth:
                    // The dimension is converted to whole pixels for the current density and
                    // becomes the initial arcPaint stroke width.
                    strokeWidth = typedArray.getDimensionPixelSize(attr,(int)dpToPx(6));
                    break;

                case R.styleable.CountDownView_cdv_textColor:
                    textColor = typedArray.getColor(attr,0xFF0000FF);
                    break;

                case R.styleable.CountDownView_cdv_textSize:
                    textSize = typedArray.getDimensionPixelSize(attr,(int)dpToPx(40));
                    break;

                case R.styleable.CountDownView_cdv_useGradient:
                    useGradient = typedArray.getBoolean(attr,false);
                    break;

                case R.styleable.CountDownView_cdv_backgroundColor:
                    backgroundColor = typedArray.getColor(attr,0xFFCCCCCC);
                    break;

                case R.styleable.CountDownView_cdv_progressColor:
                    progressColor = typedArray.getColor(attr,0xFF0000FF);
                    break;
            }
        }
        // recycle returns the TypedArray to the framework, so it must not be read after this
        // point.
        typedArray.recycle();

        // arcPaint is shared: drawRing uses it first as the gray stroke ring and then as the
        // progress arc, resetting shader and color between the two.
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        innerPaint = new Paint();
    }

    /**
     * Measure-spec modes are not checked. Each side is the smaller of the spec size and the
     * display size, and the view takes the smaller side for both. Example: a 1080x2340 display
     * with spec sizes 900 and 2000 gives a 900x900 view.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int widthHeight =  getResources().getDisplayMetrics().heightPixels;

        // 获取用户设置的宽高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 手机宽度和设置的宽度哪个小用哪个
        int width = Math.min(widthPixels,widthSize);
        int height = Math.min(widthHeight,heightSize);

        int realSize = Math.min(width,height);

        setMeasuredDimension(realSize,realSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int center = getWidth() / 2;
        // Example: width 600 and strokeWidth 30 give center 300 and radius 285, so the white disc
        // has radius 285, the inner fill 265, and the gray ring and arc 255.
        int radius = center - strokeWidth / 2;

        drawRing(canvas,center,radius);
        // Text is drawn after the ring so it sits on top of the inner fill.
        drawCenterText(canvas,center);

    }

    /**
     * Layers are painted back to front, each offset inward from radius by a fixed pixel amount: 0
     * for the white disc, 20 for the fill, and 30 for the gray ring. The arc's bounds are inset by
     * 30 on every side so it lies on the gray ring.
     */
    public final void drawRing(Canvas canvas,int center,int radius){
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, radius, whitePaint);

        //  画内圆
        innerPaint.setShader(null);
        innerPaint.setColor(backgroundColor);
        innerPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, radius-20, innerPaint);

        // 画外圆
        arcPaint.setShader(null);
        arcPaint.setColor(Color.parseColor("#999999"));
        arcPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius-30, arcPaint);

        RectF rectF = new RectF(center - radius + 30, center - radius + 30, center + radius - 30, center + radius - 30);
        // 画扇形
        if (useGradient){
            // The gradient runs corner to corner across the measured box, inset by strokeWidth.
            // Null positions spread the colors evenly, and MIRROR reflects them beyond the ends.
            // It is rebuilt on each draw, so a new gradientColors array shows on the next frame.
            LinearGradient shader = new LinearGradient(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth, gradientColors, null, Shader.TileMode.MIRROR);
            arcPaint.setShader(shader);
        }

        // The shadow layer is not cleared by the later setShader(null), so it stays on arcPaint
        // and the gray ring also carries it on later draws.
        arcPaint.setShadowLayer(10,10,10, Color.BLUE);
        arcPaint.setColor(progressColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // This sets strokeWidth to 10dp in pixels on every draw. The gray ring has already been
        // stroked with the previous width, and the next onDraw computes radius from the new value.
        setCircleWidth(10);

        // Example: progress 50 of 200 gives 50*360/200 = 90 degrees. drawArc starts at -90, the
        // top, and sweeps clockwise; useCenter is false, so only the stroke is drawn.
        sweepAngle = progress * 360.0f / maxProgress * 1.0f;
        canvas.drawArc(rectF,-90,sweepAngle,false,arcPaint);

    }

    /**
     * Picks the center text from progress, sizes it, and draws it centered both horizontally and
     * vertically on the view's center.
     */
    public final void drawCenterText(Canvas canvas,int center){
        String text;
        // Integer math on durationMillis, which start() sets to its argument plus 1000. Example:
        // for start(5000), durationMillis/1000 is 6, so progress 0 shows 6秒 and progress 100 shows
        // 100*6/200 = 3秒.
        int time = (maxProgress - progress) * (durationMillis/1000) / maxProgress;
        if (maxProgress == progress){
            textPaint.setTextSize(textSize);
            text = "完成";
        }else{
            text = time + "秒";
            // Countdown text is a third larger than the finished text. Example: textSize 120 gives
            // 160.
            textPaint.setTextSize(textSize + textSize / 3);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(0);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text,0,text.length(),textBounds);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centers the font's top-to-bottom box on center. Example: with top -40 and bottom 10, the
        // baseline is center + 25 - 10 = center + 15.
        int baseline = center + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
        canvas.drawText(text,center,baseline,textPaint);
    }

    public int durationMillis;
    /**
     * Each call replaces the finish listener and restarts from progress 0 over millis.
     * durationMillis, which feeds the shown seconds, is one second longer than the animation.
     */
    public void start(int millis,OnFinishListener listener){
        finishListener = listener;
        durationMillis = millis + 1000;

        if (animator != null) {
            // A running animator is cancelled and reused, so its update listener and interpolator
            // are not added a second time.
            animator.cancel();
        }else{
            animator = ValueAnimator.ofInt(0,maxProgress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    progress = (int) valueAnimator.getAnimatedValue();
                    invalidate();

                    // With linear timing, the int value reaches maxProgress only when the run
                    // completes, so onFinish follows the final invalidate once per completed run.
                    if (maxProgress == progress && finishListener != null){
                        finishListener.onFinish();
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(millis);
        animator.start();
    }

    /**
     * dp转px
     */
    public static float dpToPx(float dpValue){
        // Adding 0.5 rounds to the nearest pixel once cast to int. Example: at density 2.75, 6dp
        // gives 16.5 + 0.5 = 17. System resources are used, so no view context is needed.
        return Resources.getSystem().getDisplayMetrics().density * dpValue + 0.5f;
    }

    /**
     * 设置进度条的粗细
     */
    public void setCircleWidth(int width){

        // The cast truncates without rounding. Example: 10dp at density 2.75 is 27.5 and becomes
        // 27.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        arcPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    /**
     * 设置渐变色
     */
    public void setColorArray(int[] array){
        // The array is stored as given and is read only on draws where useGradient is true.
        gradientColors = array;
        invalidate();
    }

    /**
     * 设置圆心颜色
     */
    public void setFirstColor(int color){
        backgroundColor = color;
        // drawRing sets innerPaint's color from backgroundColor on every draw, so the field is
        // what persists.
        innerPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * Called from the animator's update callback when progress reaches maxProgress.
     */
    public interface OnFinishListener{
        void onFinish();
    }

    /**
     * Set by both start() and setOnFinishListener; start() overwrites any listener set earlier.
     */
    public OnFinishListener finishListener;
    public void setOnFinishListener(OnFinishListener listener){
        finishListener = listener;
    }

    /**
     * 设置进度条颜色
     */
    public void setSecondColor(int color){
        progressColor = color;
        // drawRing sets arcPaint's color from progressColor on every draw, so the field is what
        // persists.
        arcPaint.setColor(progressColor);
        invalidate();
    }
}

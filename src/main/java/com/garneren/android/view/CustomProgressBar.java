/*
 * Animated loading indicator: a shape bounces up and down inside the view and turns as it moves,
 * while a shadow oval at the bottom widens as the shape nears it. Each onDraw paints the current
 * frame, calls postInvalidate to ask for the next one, then advances the state in changeYandShape,
 * so the animation runs as long as the view keeps drawing. Every time the shape reaches the bottom
 * it changes from triangle to square to circle and back.
 */
package com.garneren.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomProgressBar extends View {

    private static final int SHAPE_RECT=0;//矩形
    private static final int SHAPE_CIRCLE=1;//圆形
    private static final int SHAPE_TRIANGLE=2;//三角

    private Paint mRect;
    private Paint mCircle;
    private Paint mTriangle;
    private Paint mOval;

    private int mShape;

    private int angle;
    /**
     * Degrees added to angle each frame, so the polygons turn 5 degrees per frame.
     */
    private int mAngleRise=5;

    private float r,x,y;
    private boolean isDown=false;
    /**
     * Frame counter for the current fall or rise, running between 0 and totalTimes; y comes from
     * its square.
     */
    private long times=0;
    private int totalTimes=50;
    private int mHeight;

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bounce range depends on the measured height, kept here for changeYandShape and
        // drawShadow.
        mHeight=getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(mShape== SHAPE_TRIANGLE){
            // y is passed negated and drawPoints negates it again, so vertices land at y minus
            // r·sin; as angle grows the polygon turns counter-clockwise on screen.
            drawPoints(canvas,trianglePoints(x,-y,r,angle),mTriangle);
        }else if(mShape==SHAPE_RECT){
            drawPoints(canvas,rectPoints(x,-y,r,angle),mRect);
        }else if(mShape==SHAPE_CIRCLE){
            drawCircle(canvas,x,y,r);
        }
        drawShadow(canvas,y,mOval);
        postInvalidate();

        changeYandShape();
    }

    private void init(){
        mRect=new Paint();
        mRect.setColor(Color.RED);
        mRect.setAntiAlias(true);
        mRect.setStyle(Paint.Style.FILL);

        mCircle=new Paint();
        mCircle.setAntiAlias(true);
        mCircle.setColor(Color.BLUE);
        mCircle.setStyle(Paint.Style.FILL);

        mTriangle=new Paint();
        mTriangle.setColor(Color.GREEN);
        mTriangle.setAntiAlias(true);
        mTriangle.setStyle(Paint.Style.FILL);

        mOval=new Paint();
        mOval.setColor(Color.BLACK);
        mOval.setAntiAlias(true);
        mOval.setStyle(Paint.Style.FILL);

        mShape= SHAPE_TRIANGLE;
        x=30;y=30;angle=0;r=30;
    }

    private void changeYandShape(){
        // Reaching the top starts a fall; y starts equal to r, so the very first frame already
        // falls.
        if(y<=r){
            isDown=true;
        }
        if(y>=mHeight-r){
            isDown=false;
            if(mShape==SHAPE_TRIANGLE){
                mShape=SHAPE_RECT;
            }else if(mShape==SHAPE_RECT){
                mShape=SHAPE_CIRCLE;
            }else if(mShape==SHAPE_CIRCLE){
                mShape=SHAPE_TRIANGLE;
            }
        }
        if(isDown){
            times=times+1;
            // Quadratic easing: y = r + (mHeight - 2r) · times² / totalTimes². With mHeight 200
            // and r 30, times 25 gives 30 + 140 · 625 / 2500 = 65, and times 50 gives about 170,
            // which is mHeight - r, the turning point.
            y=r+(mHeight-2*r)/(totalTimes*totalTimes)*times*times;
        }else{
            times=times-1;
            y=r+(mHeight-2*r)/(totalTimes*totalTimes)*times*times;
        }
        // angle keeps growing, but sin and cos repeat every 360 degrees, so only its remainder
        // shapes the drawing.
        angle=angle+mAngleRise;
    }

    /**
     * Equilateral triangle: three vertices 120 degrees apart on a circle of radius r around (x,
     * y), rotated by ang.
     */
    private List<Point> trianglePoints(float x,float y,float r,int ang){
        List<Point> points=new ArrayList<>();
        Point p=new Point();
        p.x=(float)(r*Math.cos(ang*Math.PI/180))+x;
        p.y=(float)(r*Math.sin(ang*Math.PI/180))+y;
        points.add(p);
        p=new Point();
        p.x=(float)(r*Math.cos((120+ang)*Math.PI/180))+x;
        p.y=(float)(r*Math.sin((120+ang)*Math.PI/180))+y;
        points.add(p);
        p=new Point();
        p.x=(float)(r*Math.cos((240+ang)*Math.PI/180))+x;
        p.y=(float)(r*Math.sin((240+ang)*Math.PI/180))+y;
        points.add(p);
        return points;
    }

    private void drawShadow(Canvas canvas,float y,Paint paint){
        RectF rectF=new RectF();
        rectF.top=mHeight-5;
        rectF.bottom=mHeight;
        rectF.left=r-r*y/mHeight;
        // Width is 2r·y/mHeight, centred at r, which matches the shape's x because init sets both
        // to 30: with mHeight 200, y 170 gives 51 px and y 30 gives 9 px.
        rectF.right=r+r*y/mHeight;

        canvas.drawOval(rectF,paint);
    }

    /**
     * Square vertices at 45, 135, 225 and 315 degrees on radius r, so the sides are r·√2 long and
     * axis-aligned when ang is a multiple of 90.
     */
    private List<Point> rectPoints(float x,float y,float r,int ang){
        List<Point> points=new ArrayList<>();
        Point point=new Point();
        point.x=(float)(r*Math.cos((45+ang)*Math.PI/180))+x;
        point.y=(float)(r*Math.sin((45+ang)*Math.PI/180))+y;
        points.add(point);
        point=new Point();
        point.x=(float)(r*Math.cos((135+ang)*Math.PI/180))+x;
        point.y=(float)(r*Math.sin((135+ang)*Math.PI/180))+y;
        points.add(point);
        point=new Point();
        point.x=(float)(r*Math.cos((225+ang)*Math.PI/180))+x;
        point.y=(float)(r*Math.sin((225+ang)*Math.PI/180))+y;
        points.add(point);
        point=new Point();
        point.x=(float)(r*Math.cos((315+ang)*Math.PI/180))+x;
        point.y=(float)(r*Math.sin((315+ang)*Math.PI/180))+y;
        points.add(point);
        return points;
    }

    private void drawPoints(Canvas canvas,List<Point> points,Paint paint){
        Path path=new Path();
        for(int i=0;i<points.size();i++){
            Point point=points.get(i);
            if(i==0){
                path.moveTo(point.x,-point.y);
            }else{
                path.lineTo(point.x,-point.y);
            }
        }
        path.close();
        canvas.drawPath(path,paint);
    }

    private void drawCircle(Canvas canvas,float x,float y,float r){
        canvas.drawCircle(x,y,r-3,mCircle);
    }


    class Point{
        float x,y;
    }

}

/*
 * Shows a bitmap from a drawable resource and turns touches inside a circle centred in the view
 * into the bitmap pixel under the finger. onMeasure resets the pointer to the view centre and sets
 * the circle's radius. onTouch rejects points outside that circle, moves the pointer, redraws and
 * passes the sampled color to the PickerListener. onDraw paints the pointer as a point over the
 * image.
 */
package com.dalnerex.ColorSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalnerex.SmartMusic.R;

public class ColorPicker extends ImageView implements View.OnTouchListener{
    private Bitmap bitmap;                  //颜色选择器的图形
    private Paint paint;                    //颜色选择器指针
    private PickerListener listener;        //颜色选择器监听器
    private int bitmapWidth;                 //位图的宽度
    private int bitmapHeight;                //位图高度
    private float radius;                   //可点击圆形区域的半径
    private float pointX;                   //这里声明两个变量，来存放指针的坐标，默认为起始坐标
    private float pointY;                   //同上

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        setImageBitmap(bitmap);
        setOnTouchListener(this);
        Log.d("BTtest", "ColorPicker inited");
        paint = new Paint();
        paint.setStrokeWidth(10);                       //画笔默认宽的得吓死人
        paint.setColor(0xff000000);                     //默认为黑色
        paint.setAntiAlias(true);                       //开启抗锯齿
        setClickable(true);
    }

    //取得鼠标点击位置的颜色
    private int pixelColorAt(float x, float y) {
        // The pointer moves here as well, so the sampled spot and the drawn marker stay together.
        pointX = x;
        pointY = y;
        // Maps view coordinates back through the image matrix that fits and centres the bitmap,
        // so a view that is not square still finds the pixel under the finger.
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap space to view space after the padding offset, and its
        // inverse turns a touch back into bitmap pixels. With a bitmap drawn at twice its size and
        // no offset, a touch at (200, 100) maps to pixel (100, 50).
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        int bmpX = (int) point[0];                          //映射坐标
        int bmpY = (int) point[1];                          //映射坐标
        int pixColor = 0xff000000;                      //默认颜色为黑色
        try {
            // getPixel throws when the mapped point lies outside the bitmap, and the black default
            // is then returned.
            pixColor = bitmap.getPixel(bmpX, bmpY);         //看位图上该点是什么颜色
        }catch (Exception e) {
            e.printStackTrace();
        }

        return pixColor;
    }

    //判断鼠标点击点是否在圆内
    private boolean isInsideCircle(float x, float y){
        // The halves use integer division and are compared with the radius from onMeasure. In a
        // 300 by 200 view the centre is (150, 100) and the radius is 100, so (250, 100) is inside
        // and (251, 100) is not.
        float centerX = getWidth() / 2;             //ColorPicker中心点X坐标
        float centerY = getHeight() / 2;            //ColorPicker中心点Y坐标
        return (float) Math.abs(Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY))) <= radius;
    }

    //外部接口
    public final void setListener(PickerListener listener){
        this.listener = listener;
    }

    //在位图上画出指针
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPoint(pointX, pointY, paint);
    }

    //测量后把指针放回中心并计算圆形区域半径
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size: getWidth() and getHeight() stay 0 until the first layout.
        pointX = getMeasuredWidth() / 2;                //控件中心X坐标，作为默认指针位置
        pointY = getMeasuredHeight() / 2;               //控件中心Y坐标，作为默认指针位置
        // The radius is the shorter half-side, so the circle always fits inside the view.
        radius = (pointX > pointY) ? pointY : pointX;   //半径为控件宽度高度一半中较小的那个值
        invalidate();
    }

    //标记鼠标点击事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Each case falls through to the next, so a DOWN or MOVE outside the circle returns false
        // and an inside point reaches the update below. Any other action skips the check.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:                      //鼠标点击
                if (!isInsideCircle(x, y))
                    return false;                           //点击位置不在圆上不触发监听器
            case MotionEvent.ACTION_MOVE:                      //鼠标拖动
                if (!isInsideCircle(x, y))
                    return false;                           //点击位置不在圆上不触发监听器
            case MotionEvent.ACTION_UP:                        //释放鼠标
                if (!isInsideCircle(x, y))
                    return false;                           //点击位置不在圆上不触发监听器
        }

        //更新坐标
        pointX = x;
        pointY = y;
        invalidate();

        // With no listener the pointer still moves and redraws, but no pixel is sampled.
        if (listener != null)
            listener.onPickerColorChanged(pixelColorAt(x, y));

        return true;
    }
}

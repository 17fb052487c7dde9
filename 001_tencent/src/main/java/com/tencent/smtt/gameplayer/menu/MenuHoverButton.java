/*
 * Concrete hover button, 43 by 43 density-scaled pixels, that forwards clicks to an
 * IMenuHoverButtonListener. It stores its position in GamePlayerDatabase as a side flag (0 left, 1
 * right) plus a height fraction in ten-thousandths. It restores that position when attached.
 */
package com.tencent.smtt.gameplayer.menu;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.tencent.smtt.gameplayer.GamePlayerDatabase;

public class MenuHoverButton extends HoverButton
{
	private static float mDensity = 1.0f;

	private int mWidth = 43;
	private int mHeight = 43;
	/**
	 * These start negative and stay negative after scaling (for example −2 at density 2), so the
	 * first restorePosition loads from the database.
	 */
	private int mPointX = -1;
	private int mPointY = -1;
	private int FIRST_BUTTON_POSITION = 100;
	private IMenuHoverButtonListener mMenuHoverButtonListener = null;

	public MenuHoverButton(Context context, float density, IMenuHoverButtonListener listener)
	{
		super(context, density);
		mDensity = density;

		mWidth = (int) (mWidth * mDensity);
		mHeight = (int) (mHeight * mDensity);
		mPointX = (int) Math.floor(mPointX * mDensity);
		mPointY = (int) Math.floor(mPointY * mDensity);
		FIRST_BUTTON_POSITION = (int) (FIRST_BUTTON_POSITION * mDensity);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
		this.setLayoutParams(lp);
		mMenuHoverButtonListener = listener;
	}

	@Override
	protected void onClick(int x, int y)
	{
		if (null != mMenuHoverButtonListener)
			mMenuHoverButtonListener.OnButtonClick(x, y);
	}

	@Override
	public void setArea(int x, int y, int width, int height)
	{
		super.setArea(x, y, width, height);
	}
	
    @Override
    protected void savePosition(int x, int y)
    {
        mPointX = x;
        mPointY = y;
        savePositionToDB(x, y);
    }
    
    /**
     * Values of −1 from the database fall back to the right side and FIRST_BUTTON_POSITION. It
     * then snaps to a side by comparing X with half of mArea.right and pulls Y up so the button
     * fits inside mArea's height.
     */
    @Override
    protected void restorePosition()
    {
        if (mPointX < 0 || mPointY < 0)
        {
            Point point = getPositionFromDB();
            mPointX = point.x;
            mPointY = point.y;
            
            if (mPointX == -1)
            {
                mPointX = mArea.right - getLayoutParams().width;
            }            
            if (mPointY == -1)
            {
                mPointY = FIRST_BUTTON_POSITION;
            }
        }

        if (mPointX < mArea.right / 2)
        { // 左边
            mPointX = 0;
        }
        else
        {
            mPointX = mArea.right - getLayoutParams().width;
        }
        if (mPointY + mHeight > mArea.height())
        {
            mPointY = mArea.height() - mHeight;
        }

        moveTo(mPointX, mPointY);
    }

    /**
     * Example: height 800 and y 200 store 200·10000/800 = 2500; the side is 1 only past half the
     * width.
     */
    private void savePositionToDB(int x, int y)
    {
        int side = x > mArea.width() / 2 ? 1 : 0;
        int yPosition = y * 10000 / mArea.height();
        
        GamePlayerDatabase.getInstance().saveHoverPosition(side, yPosition);
    }
    
    /**
     * Stored values out of range stay −1, which restorePosition replaces with defaults; 2500 at
     * height 800 maps back to 200.
     */
    private Point getPositionFromDB()
    {
        Point point = new Point(-1, -1);
        Point p = GamePlayerDatabase.getInstance().getHoverPosition();
        int x = p.x;
        int y = p.y;
        
        if (x == 0 || x == 1)
        {
            point.x = mArea.right * x;
        }
        
        if (y >= 0 && y <= 10000)
        {
            point.y = mArea.height() * y / 10000;
        }
        
        return point;
        
    }
}

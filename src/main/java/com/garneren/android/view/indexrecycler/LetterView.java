/*
 * Draws the 26 letters in equal-height cells down the view and maps the touch Y of each down or
 * move to the letter in the cell under it. Dragging along the bar therefore reports a letter on
 * every move, repeating the same letter while the finger stays in one cell.
 */
package com.garneren.android.view.indexrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar beside an index list: touching a letter tells the listener that letter.
 */
public class LetterView extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharacterClickListener characterListener;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCharacterListener(CharacterClickListener characterListener) {
        this.characterListener = characterListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter's baseline sits three quarters of the way down its cell; a 520 px bar gives
        // 20 px cells, so A is drawn at y 15.
        float cell = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Y as a fraction of the height, times 26: y 130 on a 520 px bar gives 6.5, cut to
            // index 6, which is G; the clamp keeps drags above or below the bar on A or Z.
            int index = (int) (event.getY() / getHeight() * LETTERS.length());
            index = Math.max(0, Math.min(LETTERS.length() - 1, index));
            if (characterListener != null) {
                characterListener.clickCharacter(LETTERS.substring(index, index + 1));
            }
        }
        // Returns true even with no listener, so the bar keeps receiving the moves of the gesture.
        return true;
    }

    public interface CharacterClickListener {
        void clickCharacter(String character);
    }
}

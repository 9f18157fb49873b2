/*
 * Runs a fling on a WheelView as repeated timer ticks. Each run moves the total scroll by
 * velocity/100, clamps it at the first and last item when the wheel does not loop, moves velocity
 * 20 toward zero, and posts message 1000 to the view's handler. Once |velocity| is 20 or less, it
 * cancels the view's scheduled task and posts 2000 instead.
 */
package com.ixtalor.sdk.core.widget.wheelview.timer;

import com.ixtalor.sdk.core.widget.wheelview.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

    /**
     * 每次轮询控制（20） 初始化实体（2000+） ，减少（速度衰减）
     */
    private final float firstVelocityY;

    private final WheelView wheelView;

    /**
     * 控制速度
     */
    private float currentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float initVelocityY) {
        this.wheelView = wheelView;
        this.firstVelocityY = initVelocityY;
        // Integer.MAX_VALUE marks "not started", so the first run loads the starting velocity.
        this.currentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public void run() {
        if (currentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(firstVelocityY) > 2000F) {
                // Start speed is capped at ±2000, so a fling of -3500 starts at -2000.
                currentVelocityY = firstVelocityY > 0.0F ? 2000F : -2000F;
            } else {
                currentVelocityY = firstVelocityY;
            }
        }
        if (Math.abs(currentVelocityY) >= 0.0F && Math.abs(currentVelocityY) <= 20F) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Each tick moves about velocity/100 pixels; at 2000 that is 20 pixels.
        int scaleVel = (int) (currentVelocityY / 100);
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - scaleVel);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            float top = (-wheelView.getInitPosition()) * itemHeight;
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an end, the bound becomes the scroll before this step, so
            // the check below puts the scroll back there.
            if (wheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = wheelView.getTotalScrollY() + scaleVel;
            } else if (wheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = wheelView.getTotalScrollY() + scaleVel;
            }
            if (wheelView.getTotalScrollY() <= top) {
                // The 40 drops to 20 after the decay below, so the next run ends the fling.
                currentVelocityY = 40F;
                wheelView.setTotalScrollY((int) top);
            } else if (wheelView.getTotalScrollY() >= bottom) {
                wheelView.setTotalScrollY((int) bottom);
                currentVelocityY = -40F;
            }
        }
        // At 20 per run, 2000 needs 99 runs to reach 20, and the 100th run stops.
        if (currentVelocityY < 0.0F) {
            currentVelocityY += 20F;
        } else {
            currentVelocityY -= 20F;
        }
        wheelView.getHandler().sendEmptyMessage(1000);
    }
}

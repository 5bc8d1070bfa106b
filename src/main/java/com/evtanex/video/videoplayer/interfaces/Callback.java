/*
 * Listener interface whose one method receives the position of a clicked item.
 */
package com.evtanex.video.videoplayer.interfaces;

public interface Callback {
    interface OnClick{
        void onClickItem(int position);
    }
}

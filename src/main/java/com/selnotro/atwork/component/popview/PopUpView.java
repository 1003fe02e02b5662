package com.selnotro.atwork.component.popview;

/**
 * Pop-up menus' item click callback.
 */
public class PopUpView {

    public interface OnPopItemClickListener {
        void click(String title, int position);
    }
}

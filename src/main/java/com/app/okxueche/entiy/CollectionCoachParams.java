/*
 * Settings holder for two coach buttons and their click handlers; both buttons default to shown.
 */
package com.app.okxueche.entiy;

import android.view.View;

public class CollectionCoachParams {
    public boolean isShowMyCollectionCoachButton = true;
    public boolean isShowOtherCoachButton = true;
    /**
     * The default listeners do nothing, so callers can attach them without null checks and replace
     * only the ones they need.
     */
    public View.OnClickListener myCollectionCoachClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    public View.OnClickListener otherCoachClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
}

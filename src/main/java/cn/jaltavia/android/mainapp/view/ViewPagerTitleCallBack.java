/*
 * A no-op base class; subclasses override switchItem to receive tab taps.
 */
package cn.jaltavia.android.mainapp.view;

public class ViewPagerTitleCallBack {
     public void switchItem(int index){
     }
}

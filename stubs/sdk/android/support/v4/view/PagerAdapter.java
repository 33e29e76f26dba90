// Stand-in for support-v4's android.support.v4.view.PagerAdapter (the served support jar, r7, lacks the
// ViewPager.addOnPageChangeListener the app calls). Only the members the app's adapters implement.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** 页数 */
    public abstract int getCount();

    /** view 是否就是 instantiateItem 返回的那一页 */
    public abstract boolean isViewFromObject(View view, Object object);

    /** 把 position 页加进 container，返回代表这一页的对象 */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** 把 position 页从 container 移除 */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}

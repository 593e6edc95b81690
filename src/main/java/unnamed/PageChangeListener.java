package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Declares no members; it only extends ViewPager.OnPageChangeListener under this name.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}

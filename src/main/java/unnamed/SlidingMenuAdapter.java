/*
 * Feeds a list of MenuSection objects to an ExpandableListView. Each section becomes a group
 * showing its title, and each item becomes a child row with its label and icon. Rows are inflated
 * only when no recycled convertView is given. Each icon is named by a theme attribute that
 * resolveDrawableAttr looks up in the style saved in the theme preference, not in the context's
 * current theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

import java.util.List;

public class SlidingMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference and read on each call, not copied.
     */
    private List<MenuSection> sections;
    private LayoutInflater inflater;
    private Context context;

    public SlidingMenuAdapter(Context context, List<MenuSection> sections) {
        this.sections = sections;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the items themselves, backing the stable ids promised by
        // hasStableIds.
        return sections.get(groupPosition).getItems().get(childPosition).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; a reused row is fully rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slidingmenu_sectionitem, parent, false);
        }

        MenuSectionItem item = sections.get(groupPosition).getItems().get(childPosition);

        TextView label = (TextView) convertView.findViewById(R.id.slidingmenu_sectionitem_label);
        label.setText(item.getLabel());

        ImageView icon = (ImageView) convertView.findViewById(R.id.slidingmenu_sectionitem_icon);

        // Resolved on every bind, since recycled rows move between items with different icons.
        icon.setImageDrawable(resolveDrawableAttr(item.getIconName(), context));

        return convertView;
    }

    /**
     * Resolves a drawable theme attribute by name against the currently selected theme.
     */
    public Drawable resolveDrawableAttr(String attr, Context context) {
        int themeStyle;
        // The preference holds a style resource id, and AppThemeDark is used when none is saved.
        themeStyle = MusicStore.getInstance().getIntPref("theme",  R.style.AppThemeDark);

        // getIdentifier returns 0 for an unknown attribute name. The TypedArray then yields the
        // default 0, and getDrawable(0) throws Resources.NotFoundException.
        int resource = context.getResources().getIdentifier(attr, "attr", context.getPackageName());
        TypedArray attrs = context.getTheme().obtainStyledAttributes(themeStyle,
                new int[]{resource});
        int resourceAttr = attrs.getResourceId(0, 0);
        // Recycled only after the id has been read out, since a recycled TypedArray must not be
        // read.
        attrs.recycle();
        return context.getResources().getDrawable(resourceAttr);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so a section's id changes if sections are reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slidingmenu_sectionview, parent, false);
        }

        TextView sectionTv = (TextView) convertView.findViewById(R.id.slidingmenu_section_title);
        // Skips the title when the inflated layout has no title view.
        if (sectionTv != null) {
            sectionTv.setText(((MenuSection) getGroup(groupPosition)).getTitle());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

/*
 * Shows Item rows with a 1-based number and a title, draws one selected row in the theme color,
 * and starts playback when a row is tapped. The adapter works on the caller's own list. addItem,
 * removeItem and setSelectedPosition each change that list or the selection and then request a
 * redraw. A tap sends the whole list and the tapped item's index to MusicService.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.MusicService;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Item;

import java.util.ArrayList;

public class DashBoardAdapter extends BaseAdapter {
    private final String blueColor="#3674F2";
    private final String redColor="#E50300";
    private final String greenColor="#00AD21";
    private final String yellowColor="#F5D900";
    private final String orangeColor="#F57600";
    /**
     * Row drawn in the theme color. It starts at 0, so the first row is highlighted until
     * setSelectedPosition is called.
     */
    int selectedPosition=0;
    private Context context;

    private ArrayList<Item> items;

    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    /**
     * The list is kept by reference, not copied, so edits made here are seen by the caller and the
     * other way round.
     */
    public DashBoardAdapter(ArrayList<Item> list, Context adapterContext) {
        context = adapterContext;
        items = list;
        AppConfig.log("DashBoardAdapter Size"+items);
    }

    /**
     * ArrayList.add accepts positions 0 through size; any other position throws
     * IndexOutOfBoundsException before the redraw is requested.
     */
    public void addItem(int position, Item item){
        items.add(position, item);
        notifyDataSetChanged();

    }

    public void removeItem(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int pos){
        selectedPosition=pos;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Item getItemAt(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call and convertView is never reused. Because of this, a row
     * that is not selected always starts with the layout's own text colors and needs no reset.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.music_list_item, null);
        TextView num=(TextView) v.findViewById(R.id.count);
        TextView title = (TextView) v.findViewById(R.id.filename_L);
        final Item item = items.get(position);
        if(item==null){
            items.remove(position);
            notifyDataSetChanged();
        }
        AppConfig.log(" Music Item Adapter " +position+selectedPosition );
        if(position==selectedPosition){
            num.setTextColor(context.getResources().getColor(com.app.ads.R.color.apptheme_color));
            title.setTextColor(context.getResources().getColor(com.app.ads.R.color.apptheme_color));
        }

        AppConfig.log(items+"pos "+position);

        if(item!=null&&item.title!=null){
        title.setText(item.title);
        num.setText((position+1)+"");}
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent player = new Intent(App.appContext, MusicService.class);
                player.setAction("com.app.musicplayer.action.PLAY_SONG");
                player.putExtra("type",101);
                player.putParcelableArrayListExtra("data", items);
                // indexOf finds the first equal item, so when the list holds duplicates, a tap on
                // a later copy plays from the earlier one.
                player.putExtra("index", items.indexOf(item));
                App.appContext.startService(player);
            }
        });
        return v;
    }



}

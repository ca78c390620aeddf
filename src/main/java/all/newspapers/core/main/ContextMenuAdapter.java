package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.model.ContextMenuItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * This class renders list of context menu items.
 */
public class ContextMenuAdapter extends ArrayAdapter<ContextMenuItem> {

    private Context context;
    private List<ContextMenuItem> items;
    private ContextMenuViewHolder holder;

    /**
     * Default constructor.
     *
     * @param context Application context.
     * @param items List of context menu items.
     */
    public ContextMenuAdapter(Context context, List<ContextMenuItem> items) {
        // The layout given to the superclass is not used, because getView inflates its own rows.
        super(context, R.layout.context_menu_item, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Render adapter view.
     *
     * @param position See android documentation.
     * @param convertView See android documentation.
     * @param parent See android documentation.
     * @return Returns inflated view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The view is inflated with no parent, so layout params from the item XML's root are
            // not applied.
            convertView = inflater.inflate(R.layout.context_menu_item, null);
            // The holder is stored as the view tag so recycled rows skip the findViewById lookups.
            holder = new ContextMenuViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ContextMenuViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).getIcon());
        return convertView;
    }
}

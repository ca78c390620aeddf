/*
 * Holds the icon and title views of one context menu row.
 */
package all.newspapers.core.main;

import android.widget.ImageView;
import android.widget.TextView;

class ContextMenuViewHolder {
    ImageView icon;
    TextView title;
}

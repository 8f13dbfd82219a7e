package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;
import com.fenvetra.android.alphapro.R;

/**
 * View binding of info_type_1_item_view: looks its views up once from the item's root.
 */
public final class CallQueue {
    public final View root;
    public final AppCompatTextView textView;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final CustomFlowLayout flowLayout;

    private CallQueue(View root) {
        this.root = root;
        textView = root.findViewById(R.id.info_type_text);
        imageView = root.findViewById(R.id.info_type_image);
        progressBar = root.findViewById(R.id.info_type_progressbar);
        flowLayout = root.findViewById(R.id.info_type_flow_layout);
    }

    public static CallQueue from(View root) {
        return new CallQueue(root);
    }
}

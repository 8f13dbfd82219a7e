package databinding;

import android.view.View;

import com.fenvetra.android.alphapro.R;

/**
 * View binding of layout/frag_wolfram_alpha: c the root, X the in-app keyboard's container, Y the
 * query bar's card, Z the query bar (ProgressSpinnerBinding.bindQueryBar) and a0 the result list.
 */
public final class FragWolframAlphaBinding {
    public final View c;
    public final View X;
    public final View Y;
    public final Object Z;
    public final View a0;

    private FragWolframAlphaBinding(View c, View X, View Y, Object Z, View a0) {
        this.c = c;
        this.X = X;
        this.Y = Y;
        this.Z = Z;
        this.a0 = a0;
    }

    public static FragWolframAlphaBinding bind(View root) {
        return new FragWolframAlphaBinding(root, root.findViewById(R.id.frag_wolfram_alpha_keyboard_container),
                root.findViewById(R.id.frag_wolfram_alpha_query_bar_card),
                ProgressSpinnerBinding.bindQueryBar(root.findViewById(R.id.frag_wolfram_alpha_query_bar)),
                root.findViewById(R.id.frag_wolfram_alpha_result_view));
    }
}

/*
 * Feeds a ListView from a list that arrives through accept(), a Consumer, so the adapter can be
 * subscribed to an RxJava stream. For each row the ViewTypeResolver picks a type, and the type
 * picks a layout id. The ItemBinder fills the view and may return a Disposable. That Disposable is
 * kept in the view's tag and disposed when the view is reused.
 */
package app.rx.bind.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * ListView 的适配器：按行类型取布局（类型 → 布局 ID），每行交给 ItemBinder 绑定；作为 Consumer 接收新的列表。
 * 行被复用时先释放上一次绑定返回的 Disposable。
 */
public class BindAdapter<T> extends BaseAdapter implements Consumer<List<T>> {

    public interface ItemBinder<T> {
        @Nullable
        Disposable bind(BindAdapter<T> adapter, int position, @NonNull View view, View rootView);
    }

    public interface ViewTypeResolver<T> {
        int getItemViewType(BindAdapter<T> adapter, int position);
    }

    /**
     * Keys are the view types the resolver returns. Each type it can return needs a key here,
     * because getView looks up the layout by that type when inflating.
     */
    private final Map<Integer, Integer> layoutIds;
    private final ViewTypeResolver<T> viewTypeResolver;
    private final ItemBinder<T> itemBinder;
    private List<T> items = new ArrayList<>();
    private int textSize;

    public BindAdapter(Map<Integer, Integer> layoutIds, ViewTypeResolver<T> viewTypeResolver, ItemBinder<T> itemBinder) {
        this.layoutIds = layoutIds;
        this.viewTypeResolver = viewTypeResolver;
        this.itemBinder = itemBinder;
    }

    @Override
    public void accept(List<T> list) {
        // Null becomes an empty list so getCount never sees null. A non-null list is kept as
        // given.
        items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Returns at least one, because ListView needs at least one view type. The resolver's
        // types must lie between 0 and this count minus one, as BaseAdapter requires.
        return Math.max(1, layoutIds.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeResolver.getItemViewType(this, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a new row is inflated. A recycled row keeps its layout, which ListView hands back
        // only for the same view type.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutIds.get(getItemViewType(position)), parent, false);
        } else if (view.getTag() instanceof Disposable) {
            ((Disposable) view.getTag()).dispose();
        }
        // The binder's Disposable, which may be null, is stored in the tag so the next reuse of
        // this view can dispose it. A null tag fails the instanceof check above.
        view.setTag(itemBinder.bind(this, position, view, parent));
        return view;
    }

    /**
     * The adapter does not read this itself. Binders can read it through the adapter passed to
     * bind().
     */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}

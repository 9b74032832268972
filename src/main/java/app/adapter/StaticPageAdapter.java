/*
 * Shows a tree of static pages as a flat, expandable list. A depth 1 page with children expands by
 * inserting its children right after it and collapses by removing its descendants from the list;
 * items is edited in place and matching range notifications are sent. A click opens a URL,
 * navigates through the hosting MainActivity or toggles expansion, chosen from depth, relationType
 * and whether the page has children. After an expand, the listener is given a position to scroll
 * to.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.util2.ViewUtils;

import app.main.MainActivity;
import app.model.Page;
import app.ui.holder.StaticPageHolder;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Iterator;
import java.util.List;

public class StaticPageAdapter extends RecyclerView.Adapter<StaticPageHolder> {

    private Context context;
    private List<Page> items;
    /**
     * Receives a position after each expand and is called without a null check.
     */
    private OnPageToggleListener listener;

    public interface OnPageToggleListener {
        void onPageToggle(int position);
    }

    public StaticPageAdapter(Context context, List<Page> items, OnPageToggleListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Walks the whole list removing item's direct children and, through collapsedItems, any page
     * whose parent was removed earlier in the walk, so grandchildren go too when they follow their
     * parent. Each removed page is marked not visible. The single range notification requires the
     * removed pages to form one contiguous block right after position.
     */
    private void removeChildren(int position, Page item) {
        int removedCount = 0;
        Iterator<Page> it = items.iterator();
        SparseBooleanArray collapsedItems = new SparseBooleanArray();
        while (it.hasNext()) {
            Page child = it.next();
            // Direct children match only when item has depth 1; deeper descendants match because
            // their parent's id was recorded in collapsedItems earlier in the walk.
            if ((item.depth == 1 && child.parentId == item.id) || collapsedItems.get(child.parentId)) {
                collapsedItems.put(child.id, true);
                child.visible = false;
                it.remove();
                removedCount++;
            }
        }
        notifyItemRangeRemoved(position + 1, removedCount);
    }

    /**
     * children are inserted exactly as given, right after the parent; their own children are not
     * expanded.
     */
    private void insertChildren(int position, List<Page> children) {

        items.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());

        // Picks the scroll target: one row below the parent for a single child, otherwise the
        // middle of the new block, e.g. 6 children under position 3 give increment 3 and target 6.
        int increment = 1;
        if (children.size() > 1) {
            increment = children.size() >> 1;
        }
        listener.onPageToggle(position + increment);

    }

    /**
     * Hides every depth 1 page and removes its descendants; items.size() is re-read on each pass,
     * so the loop sees the list shrink as blocks are removed.
     */
    public void collapseAll() {

        if (items == null) return;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).depth == 1) {
                items.get(i).visible = false;
                removeChildren(i, items.get(i));
            }
        }

    }

    @Override
    public void onBindViewHolder(final StaticPageHolder holder, int position) {

        final Page item = items.get(position);

        holder.button.setText(item.title);

        // Resolved on every bind but shown only for pages with children, as the indicator on the
        // end side of the button.
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_clear_all);
        if (item.children.size() < 1) {
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }

        // context is cast to MainActivity for most navigation below, so the adapter must be
        // created with that activity as its context.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only depth 1 pages act on their own relation or children; depths 2, 3 and 4 open
                // fixed MainActivity screens without using the page's data, and any other depth
                // ignores the click.
                if (item.depth == 1) {

                    // relationType values 1 to 6 each navigate and return; any other value,
                    // including 0 with a url set, falls through to the leaf-or-toggle logic below.
                    if (item.relationType > 0 || (item.url != null)) {
                        switch (item.relationType) {
                            case 1:
                                ViewUtils.openUrl(context, item.url);
                                return;
                            case 2:
                                ((MainActivity) context).showStaticPage(item.relationId);
                                return;
                            case 3:
                                ((MainActivity) context).showProductCategory(item.relationId, item.title);
                                return;
                            case 4:
                                ((MainActivity) context).showProductOrder(item.relationId);
                                return;
                            case 5:
                                ((MainActivity) context).showAskPriceCreate(item.relationId, item.title);
                                return;
                            case 6:
                                ((MainActivity) context).showProductBanner(item.relationId);
                                return;

                        }
                    }

                    // A leaf page collapses the whole list before MainActivity shows it.
                    if (item.children.size() < 1) {
                        collapseAll();
                        ((MainActivity) context).showPageItem(item);
                    } else {
                        // visible records whether this page's children are currently inserted;
                        // toggleVisible after the insert or removal keeps it in step.
                        if (item.visible) {
                            // holder.getAdapterPosition() is used because earlier inserts or removals may have
                            // moved this row since it was bound.
                            removeChildren(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                        } else {
                            insertChildren(holder.getAdapterPosition(), item.children);
                        }
                        item.toggleVisible();
                    }

                } else if (item.depth == 2) {

                    ((MainActivity) context).showArticle();

                } else if (item.depth == 3) {

                    ((MainActivity) context).showNewsPage();

                } else if (item.depth == 4) {

                    ((MainActivity) context).showTemplatePage();

                }

            }
        });

    }

    @Override
    public StaticPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.holder_static_page, parent, false);
        return new StaticPageHolder(itemView);

    }

    @Override
    public void onViewRecycled(StaticPageHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

}

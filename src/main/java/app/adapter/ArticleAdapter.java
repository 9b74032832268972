/*
 * Shows a list of Page articles in a RecyclerView, one inflated article_item row per page.
 * onCreateViewHolder builds the row, and onBindViewHolder fills in the title, text, date and a
 * remote image. A tap on a row hands its Page to the hosting MainActivity. setArticles swaps the
 * backing list and forces a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.main.MainActivity;
import app.model.Page;
import app.ui.holder.ArticleHolder;
import app.util2.ViewUtils;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleHolder> {
    private List<Page> articles;
    private Context context;
    private OnArticleClickListener listener;


    public ArticleAdapter(List<Page> articles, Context context, OnArticleClickListener listener) {
        this.articles = articles;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {

        final Page article = articles.get(position);
        holder.titleText.setText(article.title);
        // The content goes through ViewUtils.stripHtmlWithoutTables before display, so the row
        // shows its processed text rather than raw markup.
        holder.contentText.setText(ViewUtils.stripHtmlWithoutTables(article.content));
        holder.dateText.setText(article.createDate);

        // The image path is appended to a fixed server base and scaled to 1024 by 768 pixels
        // before it is shown.
        Picasso.get().load("https://panel.example/" + article.pic).resize(1024, 768).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than capturing the bound position, so a
                // row still opens the right page after the list shifts; context must be a
                // MainActivity or the cast fails.
                Page p = articles.get(holder.getAdapterPosition());
                ((MainActivity)context).showPageItem(p);
            }
        });

    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_item, parent, false);

        return new ArticleHolder(v);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    // set articles
    public void setArticles(List<Page> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }


    // callback interface
    public interface OnArticleClickListener {
    }
}

/*
 * Lists companies with a name, a "state , city" line and a logo, and leaves the tap action to
 * subclasses through onCompanyClick. Each logo URL is a fixed host prefix followed by the
 * company's header logo path.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.Company;
import app.ui.holder.CompanyHolder;

import java.util.List;

public abstract class CompanyAdapter extends RecyclerView.Adapter<CompanyHolder> {
    private List<Company> companies;
    private Context context;

    /**
     * Called with the company captured when the tapped row was bound.
     */
    public abstract void onCompanyClick(Company company);

    public CompanyAdapter(Context context, List<Company> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyHolder holder, int position) {

        final Company company = companies.get(position);

        holder.title.setText(company.name);
        String address = String.format("%s , %s", company.stateName, company.cityName);
        holder.address.setText(address);
        // Picasso shrinks the logo to fit inside 180 by 180 pixels and never enlarges a smaller
        // one; a 360 by 240 image becomes 180 by 120.
        String path = "https://client.example/" + company.settingHeaderLogo;
        Picasso.get().load(path).resize(180, 180).onlyScaleDown().centerInside().into(holder.image);



        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompanyClick(company);
            }
        });
    }

    @NonNull
    @Override
    public CompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.holder_company, parent, false);
        CompanyHolder holder = new CompanyHolder(v);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull CompanyHolder holder) {
        super.onViewRecycled(holder);
        // The holder's own reset runs before the view is reused.
        holder.recycle();
    }

    public void setItems(List<Company> items) {
        this.companies = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (companies != null)
            return companies.size();
        else
            return 0;
    }
}

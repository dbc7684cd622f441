/*
 * Shows a list of countries in a RecyclerView. Each row is inflated from bottom_lib_item and bound
 * by position to an entry of the held list, showing the country's name and a flag drawable found
 * by its lowercase country code. Tapping a row hands that row's Country to the listener set
 * through setOnCountrySelect, if one is set.
 */
package lorredor.vpn.custom;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredor.vpnv2.R;
import com.vasilkoff.easyvpnfree.model.Country;

import java.util.ArrayList;
import java.util.Locale;

public class ListCountryAdapter extends RecyclerView.Adapter<ListCountryAdapter.ListCountryViewHolder>{
    /**
     * Kept by reference, so updateListCountry also changes the list the caller passed to the
     * constructor.
     */
    ArrayList<Country> listCountry;
    OnCountrySelect onCountrySelect;
    
    public ListCountryAdapter(ArrayList<Country> listCountry){
        this.listCountry = listCountry;
    }

    public void setOnCountrySelect(OnCountrySelect onCountrySelect) {
        this.onCountrySelect = onCountrySelect;
    }

    @NonNull
    @Override
    public ListCountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_lib_item, parent, false);
        return new ListCountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListCountryViewHolder holder, int position) {
        holder.setData(listCountry.get(position));
    }

    @Override
    public int getItemCount() {
        return listCountry.size();
    }

    /**
     * Fills the held list in place instead of replacing it, then makes every row rebind.
     */
    public void updateListCountry(ArrayList<Country> listCountry){
        this.listCountry.clear();
        this.listCountry.addAll(listCountry);
        notifyDataSetChanged();
    }

    class ListCountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountryName;
        ImageView ivFlag;
        public ListCountryViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setData(Country country) {
            tvCountryName = itemView.findViewById(R.id.item);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            tvCountryName.setText(country.getCountryName());

            // Locale.ROOT keeps the lowercasing independent of the device language; for example,
            // "DE" gives "de", which is looked up as the drawable named de.
            String countryCode = country.getCountryCode().toLowerCase(Locale.ROOT);
            // "do" is a Java keyword and can't be a resource name, so the flag is stored as "dom"
            if (countryCode.equals("do")) {
                countryCode = "dom";
            }
            // getIdentifier gives 0 when no drawable has that name.
            ivFlag.setImageResource(ivFlag.getContext().getResources().getIdentifier(countryCode, "drawable", ivFlag.getContext().getPackageName()));
            // A new listener is set on each bind, so a recycled row reports the country it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at click time, so a listener set after binding still gets taps.
                    if (onCountrySelect != null) {
                        onCountrySelect.onCountrySelect(country);
                    }
                }
            });
        }
    }

    public interface OnCountrySelect {
        void onCountrySelect(Country country);
    }
}

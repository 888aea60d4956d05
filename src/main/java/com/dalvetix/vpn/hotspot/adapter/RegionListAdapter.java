/*
 * Shows server countries in a RecyclerView, one row per entry, each with a title and a flag,
 * topped by a header row. setCountries copies the given list behind a blank header entry and
 * refreshes the view. bindViewHolder maps each entry's country code to a fixed display name and
 * drawable, and attaches a tap handler that passes the tapped entry to OnCountrySelectedListener.
 * Each ViewHolder gets its two views through ButterKnife when it is created.
 */
package com.dalvetix.vpn.hotspot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anchorfree.hydrasdk.api.data.Country;
import com.dalvetix.vpn.hotspot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is untyped, so the framework callbacks take RecyclerView.ViewHolder and hand off to
 * the typed inflateViewHolder and bindViewHolder. The cast in onBindViewHolder holds because every
 * holder comes from inflateViewHolder.
 */
public class RegionListAdapter extends RecyclerView.Adapter {

    Context context;
   String localFileName = "myLocalFile";

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnCountrySelectedListener listener;
    private List<Country> countries;
    /**
     * Holds only the code of the row bound most recently; each bind overwrites it, so it is not
     * tied to any particular row.
     */
    String countryCode;

    public RegionListAdapter(OnCountrySelectedListener listener) {
        this.listener = listener;
    }
    /**
     * Builds a new list, so later changes to the caller's list are not seen. For example, passing
     * [us, jp] gives three rows (header, us, jp), and getItemCount returns 3. An empty list still
     * gives the single header row.
     */
    public void setCountries(List<Country> countries) {
        this.countries = new ArrayList<>();
        // an empty Country serves as the header row
        this.countries.add(new Country());
        this.countries.addAll(countries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setCountries has run the list is null, so the adapter shows no rows.
        return countries != null ? countries.size() : 0;
    }



    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    @SuppressLint("ResourceAsColor")
    public void bindViewHolder(final ViewHolder holder, int position) {
        // position indexes the list directly, so position 0 is always the header entry.
        Country country = countries.get(position);
        // Codes are compared exactly and case-sensitively against the chain below; only the codes
        // listed there set a title and flag in this branch.
        if (country.getCountry() != null) {
            countryCode = country.getCountry();
            Log.d("country",countryCode);
            if (countryCode.equals("no")) {
                holder.regionTitle.setText("Norway");
                holder.countryImage.setImageResource(R.drawable.norway);

        } else if (countryCode.equals("ru")){
            holder.regionTitle.setText("Russia");
                holder.countryImage.setImageResource(R.drawable.russia);
        } else if (countryCode.equals("in")) {
            holder.regionTitle.setText("India");
                holder.countryImage.setImageResource(R.drawable.india);
        } else if (countryCode.equals("jp")) {
            holder.regionTitle.setText("Japan");
                holder.countryImage.setImageResource(R.drawable.japan);
        } else if (countryCode.equals("dk")) {
            holder.regionTitle.setText("Denmark");
                holder.countryImage.setImageResource(R.drawable.denmark);
        }  else if (countryCode.equals("mx")) {
            holder.regionTitle.setText("Mexico");
                holder.countryImage.setImageResource(R.drawable.mexico);

        } else if (countryCode.equals("it")) {
            holder.regionTitle.setText("Italy");
                holder.countryImage.setImageResource(R.drawable.italy);
        }  else if (countryCode.equals("fr")) {
                   holder.regionTitle.setText("France");
                 holder.countryImage.setImageResource(R.drawable.france);
        }  else if (countryCode.equals("ua")) {
            holder.regionTitle.setText("Ukraine");
                holder.countryImage.setImageResource(R.drawable.ukraine);

        }  else if (countryCode.equals("es")) {
            holder.regionTitle.setText("Spain");
                holder.countryImage.setImageResource(R.drawable.spain);

        }  else if (countryCode.equals("br")) {
            holder.regionTitle.setText("Brazil");
                holder.countryImage.setImageResource(R.drawable.brazil);

        } else if (countryCode.equals("se")) {
            holder.regionTitle.setText("Sweden");
                holder.countryImage.setImageResource(R.drawable.sweden);

        }  else if (countryCode.equals("sg")) {
            holder.regionTitle.setText("Singapore");
                holder.countryImage.setImageResource(R.drawable.singapore);

        }  else if (countryCode.equals("au")) {
            holder.regionTitle.setText("Australia");
                holder.countryImage.setImageResource(R.drawable.australia);

        }   else if (countryCode.equals("cz")) {
            holder.regionTitle.setText("Czech Republic");
                holder.countryImage.setImageResource(R.drawable.czech_republic);

        }  else if (countryCode.equals("gb")) {
            holder.regionTitle.setText("United Kingdom");
                holder.countryImage.setImageResource(R.drawable.united_kingdom);

        }
         else if (countryCode.equals("ie")) {
            holder.regionTitle.setText("Ireland");
                holder.countryImage.setImageResource(R.drawable.ireland);

        }
         else if (countryCode.equals("ca")) {
            holder.regionTitle.setText("Canada");
                holder.countryImage.setImageResource(R.drawable.canada);

        } else if (countryCode.equals("nl")) {
            holder.regionTitle.setText("Netherlands");
                holder.countryImage.setImageResource(R.drawable.netherlands);

        } else if (countryCode.equals("tr")) {
            holder.regionTitle.setText("Turkey");
                holder.countryImage.setImageResource(R.drawable.turkey);

        }  else if (countryCode.equals("us")) {
            holder.regionTitle.setText("United State");
                holder.countryImage.setImageResource(R.drawable.united_state);


        }
}

        else if (country.getCountry() == null){
            // A null code marks the header entry added by setCountries. It has a title and no flag.
            holder.regionTitle.setText("Available Servers");
            holder.countryImage.setImageDrawable(null);
        }
        // A fresh listener is attached on every bind. It reads getAdapterPosition when clicked
        // rather than the position it was bound at, so it reports the entry the row shows after
        // items shift. The header row is clickable too and reports its empty Country.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onCountrySelected(countries.get(holder.getAdapterPosition()));


            }
        });
    }
    /**
     * Inflates region_list_item without attaching it, since RecyclerView adds the row itself.
     * viewType is ignored, so every row, the header included, uses the same layout.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }


    /**
     * Implemented by the list's owner to learn which entry was tapped. It is called from the row's
     * click handler, so it runs on the main thread.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    /**
     * regionTitle and countryImage are package-private so that
     * RegionListAdapter$ViewHolder_ViewBinding can assign them. ButterKnife.bind in the
     * constructor fills both before the holder is used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.region_title)
        TextView regionTitle;
        @BindView(R.id.countryImage)
        ImageView countryImage;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }




    }
}

/*
 * Provides a product search panel over the product database. Each change to the query starts a new
 * SearchThread. Only the most recently started thread posts its result, through the handler, to
 * the adapter on the thread that built the panel. Tapping a row resolves the product through
 * getProductsById and reports it to the listener. show and hide toggle the panel, enable or
 * disable the text field and notify the listener. hasCode is refreshed in show and controls both
 * the search mode and whether the code column is shown.
 */
package com.ixsalia.main.module.productpool;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.diamond.R;
import com.ixsalia.main.KeyPadHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;

public class ProductQueryPanel {
    private Activity activity;
    private View rootView;
    private final ProductQueryListener listener;

    private EditText queryEdit;
    private View clearButton;

    private View systemKeyboardView;
    private View numericKeyboardView;

    private ProductQueryAdapter adapter;

    private ChargeRecordDb productRepository;
    /**
     * Read in the constructor and again on every show. Each search captures it, and the adapter
     * reads it when binding rows.
     */
    boolean hasCode;
    /**
     * Read once at construction. It chooses between an exact numeric search and a converted fuzzy
     * search.
     */
    boolean queryConversionEnabled = false;

    /**
     * Created without a Looper, so it delivers messages on the thread that constructs the panel.
     * Message 1 carries a search result list, and that list becomes the adapter's data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adapter.setItems((ArrayList<ProductEntity>) msg.obj);
            }
        }
    };

    public ProductQueryPanel(Activity activity, View rootView, ProductQueryListener listener) {
        this.activity = activity;
        this.listener = listener;
        queryConversionEnabled = app.pay.config.AppConfig.getInstance().isQueryConversionEnabled();

        this.rootView = rootView;
        productRepository = new ChargeRecordDb(activity);
        hasCode = AppConfiguration.getInstance().isProductCodeEnabled();
        hide();

        final View queryBar = rootView.findViewById(R.id.product_query_edit_l);
        queryEdit = (EditText) queryBar.findViewById(R.id.product_query_edit);
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A newline, for example the Enter from a scanner, makes the whole query trimmed
                // and selected. The next key then replaces it, through the keypad logic or normal
                // selection replacement.
                if (s.toString().contains("\n")) {
                    queryEdit.setText(queryEdit.getText().toString().trim());
                    queryEdit.selectAll();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while there is text, and changes its visibility only
                // when it differs.
                if (queryEdit.getText().length() == 0) {
                    if (clearButton.getVisibility() == View.VISIBLE) {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                // Every change, including clearing to empty, starts a search, so an empty query
                // also refreshes the list.
                startSearch();
            }
        });

        clearButton = queryBar.findViewById(R.id.product_query_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                queryEdit.setText("");
            }
        });

        queryBar.findViewById(R.id.product_query_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                hide();
            }
        });


        View bodyLayout = rootView.findViewById(R.id.product_query_body_l);
        ListView body = (ListView) bodyLayout.findViewById(R.id.product_query_body);
        body.setEmptyView(bodyLayout.findViewById(R.id.product_query_body_nodata));

        // The clickable header consumes its own taps. Because a header shifts positions by one,
        // getItemAtPosition returns null for it, and the null check in the click listener skips
        // it.
        View vBackground = View.inflate(activity,com.ixsalia.db.R.layout.listview_headview_10500,null);
        vBackground.setClickable(true);
        body.addHeaderView(vBackground);

        systemKeyboardView = rootView.findViewById(R.id.rl_key_board);
        numericKeyboardView = rootView.findViewById(R.id.product_query_keyboard_body_l);
        // Binds two inputs: the numeric keypad's key clicks, and the myKeyBoard keypad, whose keys
        // are routed into queryEdit by the listener below.
        KeyPadHelper.bindKeyClicks(activity, (ViewGroup) rootView.findViewById(R.id.product_query_keyboard_body_l).findViewById(R.id.product_query_keyboard_body));
        KeyPadHelper.bindKeyPad(activity, ((ViewGroup) rootView.findViewById(com.ixsalia.db.R.id.myKeyBoard)), true, new KeyPadHelper.KeyPadListener() {
            @Override
            public void onKey(int key) {
                // DEL removes the character before the cursor, or clears everything when the whole
                // text is selected from position 0. Any other key code is inserted as a char at
                // the cursor, first clearing a fully selected text. Example: "12" fully selected,
                // key '3', gives "3".
                int selectionStart = queryEdit.getSelectionStart();
                Editable queryContent = queryEdit.getText();
                int queryLength = queryContent.length();
                if (key == KeyEvent.KEYCODE_DEL) {
                    if (queryLength > 0) {
                        if (selectionStart > 0) {
                            queryContent.delete(selectionStart - 1, selectionStart);
                        } else if (selectionStart == 0 && queryEdit.getSelectionEnd() == queryLength) {
                            queryContent.delete(0, queryLength);
                        }
                    }
                } else {
                    if (selectionStart == 0 && queryLength > 0 && queryEdit.getSelectionEnd() == queryLength) {
                        queryContent.delete(0, queryLength);
                    }
                    queryContent.insert(selectionStart, String.valueOf((char) key));
                }
            }

            @Override
            public void onClear() {
                queryEdit.setText("");
            }
        });

        adapter = new ProductQueryAdapter();
        body.setAdapter(adapter);
        body.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                ProductEntity product = (ProductEntity) parent.getItemAtPosition(position);
                if (product != null) {
                    // Re-reads the product by ID. Exactly one match replaces the row's entry; no
                    // result, an empty list or several matches fall back to the row's own product.
                    ArrayList<ProductEntity> selectedComboProducts = productRepository.getProductsById(product.ID);
                    if (selectedComboProducts == null || selectedComboProducts.size() != 1) {
                        listener.onProductSelected(product);
                    } else {
                        listener.onProductSelected(selectedComboProducts.get(0));
                    }
                    CommonUtil.hideSoftInput(queryEdit);
                }
            }
        });
    }

    private void startSearch() {
        // Trims the query and captures the current hasCode, so a later show does not change a
        // search already running.
        new SearchThread(queryEdit.getText().toString().trim(), hasCode).start();
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns whether the panel was actually hidden. It does nothing and returns false when the
     * panel is already gone.
     */
    public boolean hide() {
        if (isShowing()) {
            KeyPadHelper.disableEditTexts(activity.getWindow(), queryEdit);
            rootView.setVisibility(View.GONE);
            listener.onVisibilityChanged(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * hiddenType 1 shows the numeric keypad and hides the system keyboard view; any other value
     * does the reverse. The root is made visible before the text is cleared, so the empty-query
     * search that the clear starts passes the isShowing check.
     */
    public void show(int hiddenType) {
        if (isShowing()) return;

        KeyPadHelper.enableEditTexts(activity.getWindow(), queryEdit);
        rootView.setVisibility(View.VISIBLE);
        queryEdit.requestFocus();
        hasCode = AppConfiguration.getInstance().isProductCodeEnabled();
        queryEdit.setText("");
        if (hasCode) {
            queryEdit.setHint(R.string.pos_activity_main_product_query_edit_hint_hascode);
        } else {
            queryEdit.setHint(R.string.pos_activity_main_product_query_edit_hint_nocode);
        }
        listener.onVisibilityChanged(true);

        systemKeyboardView.setVisibility(hiddenType == 1 ? View.GONE : View.VISIBLE);
        numericKeyboardView.setVisibility(hiddenType == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Thread id of the search created most recently; only that search may publish results.
     */
    private volatile long latestSearchId;

    private class SearchThread extends Thread {
        String query;
        boolean isCodeMode;

        /**
         * The constructor runs on the caller's thread, so latestSearchId changes in the same order
         * as startSearch is called.
         */
        SearchThread(String query, boolean isCodeMode) {
            this.query = query;
            this.isCodeMode = isCodeMode;
            // Set on creation, so precedence follows the order in which searches are started.
            latestSearchId = this.getId();
        }

        @Override
        public void run() {
            super.run();
            ArrayList<ProductEntity> products;

            // With conversion enabled, a non-blank numeric query is matched exactly. Any other
            // query, or every query when conversion is off, goes to searchProducts in code mode or
            // name mode.
            if (queryConversionEnabled && !StringUtils.isBlank(query) && CommonUtil.isNumeric(query)) {
                //精确匹配
                products = productRepository.searchProductsExactly(query);
            } else {
                String queryParam;
                if (queryConversionEnabled) {
                    queryParam = com.ixsalia.db.text.QueryConverter.convert(query);
                } else {
                    queryParam = query;
                }
                products = productRepository.searchProducts(queryParam, isCodeMode);
            }

            // A result is dropped if a newer search has started or the panel was hidden while this
            // one ran.
            if (this.getId() == latestSearchId  && isShowing()) {
                //搜索完成后需要再次判断线程是否停用，因为频繁搜索时可能会出现下一个搜索线程完成在这个搜索线程之后完成，导致出现数据问题
                handler.obtainMessage(1, products).sendToTarget();
            } else {
                CommonUtil.log((Object) "搜索商品的线程被覆盖或者页面被关闭");
            }
        }
    }

    public interface ProductQueryListener {
        void onProductSelected(ProductEntity product);

        void onVisibilityChanged(boolean visible);
    }

    class ProductQueryAdapter extends BaseAdapter {
        /**
         * Null until the first result arrives. getCount then returns 0, so the list's empty view
         * is shown.
         */
        ArrayList<ProductEntity> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ProductEntity getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row. Clicks look items up by position, not by ID.
            return 0L;
        }

        private void setItems(ArrayList<ProductEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductEntity item = getItem(position);
            final ItemViewHolder holder;

            // Rows are recycled: the holder is stored as the view's tag on first inflate and
            // reused after that.
            if (convertView == null) {
                convertView = View.inflate(rootView.getContext(), R.layout.pos_activity_product_query_item, null);

                TextView codeText = (TextView) convertView.findViewById(com.ixsalia.db.R.id.product_code);
                TextView nameText = (TextView) convertView.findViewById(com.ixsalia.db.R.id.product_name);
                TextView priceText = (TextView) convertView.findViewById(com.ixsalia.db.R.id.product_price);
                View statusText = convertView.findViewById(R.id.product_status);
                holder = new ItemViewHolder(codeText, nameText, priceText, statusText);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // hasCode is read at bind time, so the code column follows its value as of the last
            // show.
            if (hasCode) {
                holder.codeText.setText(item.code);
                holder.codeText.setVisibility(View.VISIBLE);
            } else {
                holder.codeText.setVisibility(View.GONE);
            }

            holder.nameText.setText(item.nameOfListShow);

            // Products that are not normal show the status view in place of the price.
            if (item.isNormal) {
                holder.priceText.setText(item.getPriceString());

                holder.priceText.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ItemViewHolder {
            TextView codeText;
            TextView nameText;
            TextView priceText;
            View statusView;

            public ItemViewHolder(TextView codeText, TextView nameText, TextView priceText, View statusView) {
                this.codeText = codeText;
                this.nameText = nameText;
                this.priceText = priceText;
                this.statusView = statusView;
            }
        }
    }
}

/*
 * Shows a shop's orders for one of four status codes in a pull-to-refresh list, loading them from
 * the server in the background. requestOrders builds a query with page, status and the shop's
 * credentials and stores the resulting future. ReportListener is attached to the progress dialog;
 * when that dialog is dismissed it reads the future, appends the parsed orders on the UI thread
 * and updates the refresh label. The status dialog backed by PostWayAdapter changes status and
 * restarts loading from page one, as do pull-to-refresh and onResume when the application flag is
 * set. The isRequesting and isLastPage flags, together with page and orders, are the state these
 * paths share.
 */
package com.dornenor.client.postbank.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseFragment;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.androidext.MyPullListView;
import com.dornenor.client.postbank.biz.Category;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.OrderBean;
import com.dornenor.client.postbank.biz.json.OrderHelper;
import com.dornenor.client.postbank.common.ActivityCallBrige;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.tasks.TaskGroup;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.LvHeightUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Fragment holding the order list, the status picker and the request and response handling that
 * feed them.
 */
public class OrdersActivity extends BaseFragment {

    private MyPullListView order_list;
    private TextView refreshTime;
    /**
     * Set before a query is sent and cleared on every completion path in ReportListener; while it
     * is true, requestOrders returns without sending anything.
     */
    protected boolean isRequesting = false;
    /**
     * Set when a response returns fewer than 10 orders; while it is true, requestOrders does
     * nothing until a refresh, status change or resume clears it.
     */
    protected boolean isLastPage = false;
    /**
     * Page number sent with the query; every reset path sets it back to 1.
     */
    public int page = 1;
    /**
     * Selected order status sent to the server, one of the category ids 5 to 8 created in init; it
     * also picks the badge color and the empty-list message.
     */
    public int status = 5;
    private ActivityCallBrige mBridge;
    private TextView txt_quiz;
    private ImageView img_sift;
    private TaskGroup taskGroup;
    private ImageView txt_search;
    private List<OrderBean> orders;
    private List<Category> cates;
    private ListAdapter adapter;
    private MyDialog cateDialog;
    /**
     * Future of the latest order query, written by requestOrders and read by ReportListener when
     * the progress dialog is dismissed.
     */
    private Future<Response> indexResponseFuture;
    private FragmentActivity mContext;
    /**
     * Number of orders gained since the count stored on the application, shown in the refresh
     * label.
     */
    private int currentCount = 0;
    private View wrapView;

    /**
     * Inflates the layout and wires the listeners, then calls init last so the orders list,
     * categories, dialog and adapter exist before the view is returned. Orders are not requested
     * here, only on refresh, status choice or resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = this.getActivity();
        wrapView = inflater.inflate(R.layout.layout_order_manager, container, false);
        order_list = (MyPullListView) wrapView.findViewById(R.id.order_list);
        img_sift = (ImageView) wrapView.findViewById(R.id.img_sift);
        txt_quiz = (TextView) wrapView.findViewById(R.id.txt_quiz);
        refreshTime = (TextView) wrapView.findViewById(R.id.refreshTime);
        txt_search = (ImageView) wrapView.findViewById(R.id.txt_search);
        txt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SearchActivity.class);
                startActivity(i);
            }
        });
        // The quiz text, the filter icon and the refresh label all open the same status dialog.
        txt_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cateDialog.show();
            }
        });
        img_sift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cateDialog.show();
            }
        });
        refreshTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cateDialog.show();
            }
        });
        order_list.setOnRefreshListener(new MyPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isLastPage and page must be reset first, because requestOrders ignores calls
                // while isLastPage is set.
                isLastPage = false;
                page = 1;
                orders.clear();
                requestOrders(status);
            }
        });
        order_list.setActivity(this);
        mBridge = ActivityCallBrige.getInstance();
        init();
        return wrapView;
    }

    /**
     * Builds the four status categories, whose ids are the status values used by requestOrders,
     * the badge colors and the empty-list messages, then creates the status dialog and the list
     * adapter.
     */
    public void init() {
        orders = CollectionUtil.newArrayList();
        taskGroup = new TaskGroup();
        cates = CollectionUtil.newArrayList();
        cates.add(new Category(5, "待处理"));
        cates.add(new Category(6, "待发货"));
        cates.add(new Category(7, "已发货"));
        cates.add(new Category(8, "已完成"));
        cateDialog = new MyDialog(mContext, R.style.CustomDialog, "请选择订单状态");
        initAdapter();
    }

    /**
     * Creates the adapter once and attaches it; later calls only tell the list to redraw from
     * orders.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new ListAdapter(mContext);
            order_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one order query for the given status and the current page without blocking. The future
     * is saved for ReportListener, which handles the result when the progress dialog is dismissed.
     * Calls made while a query is in flight, or after the last page, are dropped.
     */
    public void requestOrders(int status) {
        if (isRequesting || isLastPage) {
            return;
        }
        isRequesting = true;
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.order.list"));
        request.addParameter("page", page);
        // The store id, user name and password all come from the shop info held by the
        // application.
        request.addParameter("storeId", chenApplication.getShopInfo().getId());
        request.addParameter("version", "1.2.0");
        request.addParameter("status", status);
        request.addParameter("userName", chenApplication.getShopInfo().getUserName());
        request.addParameter("psw", chenApplication.getShopInfo().getPsw());
        ProgressDialog progress = showProgressDialog(R.string.app_up_data);
        // The listener is set before the call starts, so the dismissal that ends the call is
        // always handled.
        progress.setOnDismissListener(new ReportListener());
        indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));
    }

    /**
     * Collects the ids of the selected orders in list order; for example, selections at positions
     * 0 and 2 give a two-element array, and with nothing selected the array has length 0.
     */
    public int[] getOrderIds() {
        List<Integer> selectedIds = CollectionUtil.newArrayList();
        int size = orders.size();
        for (int i = 0; i < size; i++) {
            if (orders.get(i).isSelected()) {
                selectedIds.add(orders.get(i).getOrderId());
            }
        }
        int[] ids = new int[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            ids[i] = selectedIds.get(i);
        }
        return ids;
    }

    /**
     * Joins the values with commas between them and no trailing separator; for example, {3, 7, 9}
     * gives "3,7,9".
     */
    public String getIntToString(int[] array) {
        String joined = "";
        for (int i = 0; i < array.length; i++) {
            joined += array[i];
            if (i != array.length - 1) {
                joined += ",";
            }
        }
        return joined.trim();
    }

    /**
     * 测试多次向服务器请求数据
     */
    public void request() {
        // Queues nine posts for pages 1 to 9 that share one progress dialog. Each future goes into
        // taskGroup, and TestDismissListener waits on all of them when that dialog is dismissed.
        Dialog progressDialog = showNewDialog("正在处理网络请求");
        progressDialog.show();
        progressDialog.setOnDismissListener(new TestDismissListener());
        for (int i = 1; i < 10; i++) {
            Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest("http://shop.example/json/info/collectionItemList.htm");
            request.addParameter("page", i);
            request.addParameter("cityId", 1314);
            request.addParameter("type", 3);
            taskGroup.addFuture(chenApplication.asyInvoke(new NewThreadHelper(progressDialog, request)));
        }
        // The group is handed to the application only after all nine futures have been added.
        chenApplication.asyCall(taskGroup);
    }

    /**
     * Reloads from page one only when the application's isResume flag is set, then clears the flag
     * so later resumes keep the current list. isRequesting is cleared as well, so an earlier flag
     * cannot block this reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chenApplication.isResume) {
            isLastPage = false;
            isRequesting = false;
            page = 1;
            orders.clear();
            requestOrders(status);
            chenApplication.isResume = false;
        }
    }

    /**
     * Row holder for the status dialog rows built by PostWayAdapter.
     */
    final class ViewHolder {
        public TextView item_title;
        public View itemView;
    }


    /**
     * Status picker dialog; its list is filled from cates by PostWayAdapter, and picking a row
     * reloads the orders.
     */
    class MyDialog extends Dialog {
        ListView listview;
        private ImageView img_cancel;
        private String title;
        private Context context;

        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int theme, String title) {
            super(context, theme);
            this.context = context;
            this.title = title;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_category_seleted);
            // dialog宽度为屏幕的80%
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, a display 1080 pixels wide gives a dialog 864 pixels wide, while the
            // height follows the content.
            params.width = (int) (window.getWindowManager().getDefaultDisplay()
                    .getWidth() * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            TextView dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
            listview = (ListView) findViewById(R.id.dialog_cate_list);
            this.img_cancel = (ImageView) findViewById(R.id.img_dialog_cancel);
            this.img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through the outer cateDialog field, which refers to this dialog when
                    // init created it.
                    cateDialog.cancel();
                }
            });
            // Single choice with unfocusable items, so a tap on a row reaches the row's own click
            // listener.
            listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listview.setItemsCanFocus(false);
            listview.setAdapter(new PostWayAdapter(context));
            dialog_title.setText(title);
        }
    }


    /**
     * Adapter over the orders list; each row opens the order detail screen and lets the user tap
     * the phone number or icon to call.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflate;

        public ListAdapter(Context context) {
            this.mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public OrderBean getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only once and caches its views in the tag; recycled rows reuse the
            // cached views.
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = mInflate.inflate(R.layout.layout_order_list_item, null);
                holder = new ViewHolder();
                holder.orderItem = (LinearLayout) convertView.findViewById(R.id.orderItem);
                holder.txt_item_order_id = (TextView) convertView.findViewById(R.id.txt_item_order_id);
                holder.txt_item_order_num = (TextView) convertView.findViewById(R.id.txt_item_order_num);
                holder.txt_item_order_price = (TextView) convertView.findViewById(R.id.txt_item_order_price);
                holder.txt_item_state = (TextView) convertView.findViewById(R.id.txt_item_state);
                holder.txt_order_item_addr = (TextView) convertView.findViewById(R.id.txt_order_item_addr);
                holder.txt_order_item_tel = (TextView) convertView.findViewById(R.id.txt_order_item_tel);
                holder.txt_order_item_user = (TextView) convertView.findViewById(R.id.txt_order_item_user);
                holder.txt_paystate = (TextView) convertView.findViewById(R.id.txt_paystate);
                holder.icon_tel = (ImageView) convertView.findViewById(R.id.icon_tel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OrderBean orderBean = orders.get(position);
            // Listeners are set on every bind, so a recycled row acts on the order now shown
            // rather than the one it was first built for.
            holder.orderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderInfoActivity.class);
                    // Passes the current filter status and the whole order, as a serializable
                    // extra, to the detail screen.
                    intent.putExtra("status", status);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orders", orderBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holder.txt_item_order_id.setText(orderBean.getCode() + "");
            // The count is the number of items in the order, shown as, for example, 共3件 for three
            // items.
            holder.txt_item_order_num.setText("共" + orderBean.getItems().size() + "件");
            holder.txt_item_order_price.setText(PriceUtil.showPriceYang(orderBean.getTotalPrice()));
            holder.txt_item_state.setText(orderBean.getOrderStatus());
            holder.txt_order_item_addr.setText(orderBean.getAddress());
            holder.txt_order_item_tel.setText(orderBean.getTelephone());
            holder.txt_order_item_user.setText(orderBean.getUserName());
            // The badge color depends on the selected filter status, not on the order itself, so
            // every row in one list shares it: 5, 6 and 7 each have their own color, and any other
            // value is gray.
            if (status == 5) {
                holder.txt_item_state.setBackgroundResource(R.color.orange_light);
            } else if (status == 6) {
                holder.txt_item_state.setBackgroundResource(R.color.color_red);
            } else if (status == 7) {
                holder.txt_item_state.setBackgroundResource(R.color.color_greens);
            } else {
                holder.txt_item_state.setBackgroundResource(R.color.color_lightgray);
            }
            // Each order decides whether its pay state line is shown; the text is set either way.
            if (orderBean.isPayStateShown()) {
                setViewVisibleBySynchronization(holder.txt_paystate);
            } else {
                setViewGoneBySynchronization(holder.txt_paystate);
            }
            holder.txt_paystate.setText(orderBean.getPayWayStatus());
            holder.txt_order_item_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(orderBean.getTelephone());
                }
            });
            holder.icon_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(orderBean.getTelephone());
                }
            });
            return convertView;
        }

        final class ViewHolder {
            public TextView txt_item_order_id;
            public TextView txt_item_order_num;
            public TextView txt_item_order_price;
            public TextView txt_item_state;
            public TextView txt_order_item_addr;
            public TextView txt_order_item_tel;
            public TextView txt_order_item_user;
            public TextView order_item_title;
            public TextView txt_paystate;
            public LinearLayout orderItem;
            public ImageView icon_tel;
        }
    }


    /**
     * Adapter for an order's goods. Row numbers come from position + 1. The view named for price
     * shows the chosen quantity with its unit, and the view named for weight shows the formatted
     * price.
     */
    class OrderListCartAdapter extends BaseAdapter {

        private LayoutInflater mInflate;
        private List<ItemDO> items;

        public OrderListCartAdapter(Context context, List<ItemDO> items) {
            this.mInflate = LayoutInflater.from(context);
            this.items = items;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the item.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.layout_order_goodsdetail_item, null);
                holder = new ViewHolder();
                holder.txt_order_cart_num = (TextView) convertView.findViewById(R.id.txt_order_cart_num);
                holder.txt_order_cart_price = (TextView) convertView.findViewById(R.id.txt_order_cart_price);
                holder.txt_order_cart_title = (TextView) convertView.findViewById(R.id.txt_order_cart_title);
                holder.txt_order_cart_weight = (TextView) convertView.findViewById(R.id.txt_order_cart_weight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ItemDO item = items.get(position);
            holder.txt_order_cart_num.setText((position + 1) + "");
            holder.txt_order_cart_price.setText(item.getChoiceNum() + "" + item.getUnit());
            holder.txt_order_cart_title.setText(item.getTitle());
            holder.txt_order_cart_weight.setText(PriceUtil.showPriceYang(item.getPrice()));
            return convertView;
        }

        final class ViewHolder {
            TextView txt_order_cart_title;
            TextView txt_order_cart_price;
            TextView txt_order_cart_num;
            TextView txt_order_cart_weight;
        }
    }

    /**
     * Feeds the status dialog from cates; getItem returns the category id rather than the
     * Category.
     */
    private class PostWayAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public PostWayAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Integer getItem(int position) {
            return cates.get(position).getCatId();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_dialog_cate_item,
                        null);
                holder.item_title = (TextView) convertView
                        .findViewById(R.id.item_title);
                holder.itemView = convertView.findViewById(R.id.item_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The category id is also stored as the tag of the title view.
            int key = getItem(position);
            holder.item_title.setText(cates.get(position).getName());
            holder.item_title.setTag(key);
            // Choosing a row switches status and resets paging and the loaded orders. isRequesting
            // is cleared too, so a query still in flight does not stop the new one. The listener
            // then starts the query and closes the dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status = cates.get(position).getCatId();
                    isLastPage = false;
                    isRequesting = false;
                    page = 1;
                    orders.clear();
                    requestOrders(status);
                    cateDialog.cancel();
                }
            });

            return convertView;
        }

    }

    /**
     * 测试多个请求同步获得数据的接口
     */
    class TestDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Waits on each future in taskGroup in turn, blocking until each queued request
            // finishes. An interruption or execution failure is printed, and the loop moves on to
            // the next future.
            for (Future<?> result : taskGroup.getFutures()) {
                if (result != null) {
                    try {
                        Response response = (Response) result.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 数据向服务器提交并返回结果的监听器
     */
    class ReportListener implements DialogInterface.OnDismissListener {

        /**
         * Runs when the progress dialog closes and blocks on the saved future. It ends in one of
         * three ways: with no response, a connection-error toast; with a failed response, the
         * server's message as a toast; with a success, the orders are appended on the UI thread.
         * Every way clears isRequesting and stops the refresh indicator.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {

            Response response = null;
            if (indexResponseFuture == null) {
                isRequesting = false;
                toastShort("无法连接服务器");
                order_list.onRefreshComplete();
                return;
            }
            try {
                // An interruption or execution failure leaves response null, which leads to the
                // connection-error branch below.
                response = indexResponseFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (response == null) {
                isRequesting = false;
                toastShort("无法连接服务器");
                order_list.onRefreshComplete();
            } else if (response.isSuccess()) {
                JSONObject json = JsonUtil.getJsonObject(response.getModel());
                final List<OrderBean> dataList = OrderHelper.getOrders(json);
                // Fewer than 10 orders (7, for example) marks the end, so later requestOrders
                // calls are dropped until a reset; exactly 10 keeps paging open.
                if (CollectionUtil.isEmpty(dataList) || dataList.size() < 10) {
                    isLastPage = true;
                }
                // The orders list and the views change inside runOnUiThread, so the adapter's data
                // is updated on the thread that draws the list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date now = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        // Orders are appended, not replaced; each reset path clears the list
                        // before it requests, so one load does not repeat another.
                        orders.addAll(dataList);
                        isRequesting = false;
                        if (!CollectionUtil.isEmpty(orders)) {
                            // The list height is recalculated before the adapter redraws with the
                            // new rows.
                            LvHeightUtil.setListViewHeight(order_list);
                            adapter.notifyDataSetChanged();
                            //条数
                            currentCount = orders.size() - chenApplication.lastCount;
                            chenApplication.lastCount = orders.size();
                            if (currentCount > 0) {
                                refreshTime.setText(currentCount + "个新订单   上次刷新  " + sdf.format(now) + "");
                            } else {
                                refreshTime.setText("暂无新订单   上次刷新  " + sdf.format(now));
                            }
                        } else {
                            // Empty result: the toast matches the label of the selected status,
                            // and status 8 or any other value gets the completed-orders message.
                            if (status == 5) {
                                toastShort("你现在没有待处理订单哦~");
                            } else if (status == 6) {
                                toastShort("你现在没有待发货订单哦~");
                            } else if (status == 7) {
                                toastShort("你现在没有已发货订单哦~");
                            } else {
                                toastShort("你现在没有已完成订单哦~");
                            }
                            // The last refresh time is shown as hours and minutes even when no
                            // orders came back.
                            refreshTime.setText( "上次刷新  " + sdf.format(now));


                        }

                        // Stops the pull-to-refresh indicator on the UI thread only after the list
                        // and labels are updated.
                        order_list.onRefreshComplete();
                    }
                });
            } else {
                isRequesting = false;
                // A failed response shows the server's own message instead of the connection
                // error.
                toastShort(response.getMessage());
                order_list.onRefreshComplete();
            }
        }
    }

}

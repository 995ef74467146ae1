/*
 * Shows live line status in an expandable list, with one group per service carrying a coloured
 * light and one child per disruption showing its title, a tag-stripped description and an optional
 * link. onCreate reads an optional colour map from the intent, shows a progress dialog, registers
 * this screen as the callback of the DisruptionChecker singleton and starts the check. Success
 * builds the list through setupTable; failure dismisses the dialog and shows an error dialog. The
 * adapter reads disruptionChecker.listLiveStatus on every call, so that list must be filled before
 * setAdapter runs. errorMessage must be set before showDialog, because onCreateDialog reads it and
 * then clears it.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

public class LiveStatusScreen extends FragmentActivity implements CallBackEvent {


    /**
     * Set only in setupTable, so it stays null until the status check has succeeded.
     */
    ExpandableListView expList;
    DisplayMetrics metrics;
    int width;
    /**
     * Holds the parent activity from getParent(), not this activity; the progress dialog, the
     * alert dialogs and the adapter's inflater all use it.
     */
    Context context;
    /**
     * Service name to light colour, taken from the intent; it stays null when the extra is missing
     * or is not exactly a HashMap, and rows then fall back to their own disruption flag.
     */
    HashMap<String, BaseActivity.TrafficLightColour> dicLiveDisruptions;

    //Common Control Vars
    protected ProgressDialog m_ProgressDialog = null;
    /**
     * Text for the next alert dialog; onCreateDialog puts it into the message and then sets it
     * back to null.
     */
    protected String errorMessage = null;

    /**
     * Shared singleton whose listLiveStatus feeds every adapter call.
     */
    DisruptionChecker disruptionChecker;

    //Dialog Constants
    protected static final int DIALOG_ERROR_MSG = 0;
    /**
     * Dialog ids for showDialog and removeDialog; only DIALOG_ERROR_MSG is shown here, and the
     * network variant also closes the screen when its button is pressed.
     */
    protected static final int DIALOG_NETWORK_ERROR_MSG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_status_screen);
        context = this.getParent();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("dicLiveDisruptions") != null) {
            Serializable s =  getIntent().getSerializableExtra("dicLiveDisruptions");
            // The exact-class test means a HashMap subclass such as LinkedHashMap is ignored and
            // the field stays null.
            if (s.getClass() == HashMap.class) {
                dicLiveDisruptions = (HashMap<String, BaseActivity.TrafficLightColour>)s;
            }
        }

        //The dialog would be showing the first time this screen is shown.
        //Do not show twice.
        if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
            m_ProgressDialog.dismiss();
        }

        m_ProgressDialog = ProgressDialog.show(context, "Please wait...", "Retrieving data ...", true);

        //Call to get data.
        disruptionChecker = DisruptionChecker.getInstance(context);
        // The callback is assigned before checkStatusRss starts, so the result can reach this
        // screen; since the checker is shared, the screen that registered last receives the
        // events.
        disruptionChecker.callBackInstance = LiveStatusScreen.this;
        disruptionChecker.checkStatusRss();
    }

    /**
     * Example: "Line A <br\nmore" has no '>' for the first pass, so the second pass removes
     * "<br\n" and leaves "Line A more". The input must not be null, because replaceAll is called
     * on it directly.
     */
    protected String stripHtml(String html) {
        // Order matters. Whole tags go first; if the unclosed-tag pattern ran first,
        // "<b>Delay</b>\n" would lose "Delay" along with the tag. Then a tag left open at a line
        // end is removed up to the newline, and text before the first leftover '>' on its line is
        // dropped. "&amp;" is decoded last, so "&amp;nbsp;" ends as "&nbsp;" and not a space.
        return html.replaceAll("<(.*?)\\>","") //Removes all items in brackets
                .replaceAll("<(.*?)\\\n","") //Must be underneath
                .replaceFirst("(.*?)\\>", "") //Removes any leading text up to the first closing bracket
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", "&");
    }


    /**
     * Despite the name, this turns a dp value into pixels. Adding 0.5 before the int cast rounds
     * to the nearest pixel: 50 dp at density 1.5 gives 75.5, which becomes 75.
     */
    public int GetDipsFromPixel(float pixels)
    {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void callEvent() {
        // The checker may report from another thread, and setupTable touches views, so the work is
        // posted to the UI thread; if the call already comes from the UI thread, it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTable();
            }
        });
    }

    @Override
    public void callEventFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetworkError();
            }
        });
    }

    protected void showNetworkError() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is dismissed before the error is shown, so the spinner does not stay
                // behind the alert.
                if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
                    m_ProgressDialog.dismiss();
                }

                errorMessage = getResources().getString(R.string.errorEmpty);
                // The ordinary error id is used, so OK only removes the dialog and the screen
                // stays open.
                showDialog(DIALOG_ERROR_MSG);
            }
        });
    }

    protected void setupTable(){
        expList = (ExpandableListView) findViewById(R.id.expandable_lines);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // Puts the group indicator at the right edge of the row: on a 1080 px screen at density 3,
        // it spans 930 to 1050 px.
        expList.setIndicatorBounds(width - GetDipsFromPixel(50), width - GetDipsFromPixel(10));
        // The adapter is set before any group is expanded, so the positions used below refer to
        // its groups.
        expList.setAdapter(new ExpAdapter(context));

        //Selected favourite if there is one.
        if (UserSettings.getInstance().selectedListService >= 0 && UserSettings.getInstance().selectedListService < UserSettings.getInstance().listService.size()) {
            FavouriteLine favourtiteLine = UserSettings.getInstance().listService.get(UserSettings.getInstance().selectedListService);

            if (favourtiteLine.lineName != null && favourtiteLine.lineName.length() > 0) {

                String favouriteLine = favourtiteLine.lineName;
                int groupPosition = 0;

                // Positions count in list order, which is also the adapter's group order. Every
                // service whose name exactly matches the favourite is expanded, case-sensitively.
                for (LiveStatus status : disruptionChecker.listLiveStatus) {
                    if (status.serviceName.compareTo(favouriteLine) == 0) {
                        expList.expandGroup(groupPosition);
                    }
                    groupPosition++;
                }

            }
        }

        // The expand, collapse and child-click listeners only log; the disruption link is opened
        // by the click listener on each child view.
        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                Log.e("onGroupExpand", "OK");
            }
        });

        expList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                Log.e("onGroupCollapse", "OK");
            }
        });

        expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id)
            {
                Log.e("OnChildClickListener", "OK");

                // Returning false leaves the click unhandled by this listener.
                return false;
            }

        } );

        //The dialog would be showing the first time this screen is shown.
        //Do not show twice.
        if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
            // The spinner is dismissed only after the list is built, so it covers the whole load.
            m_ProgressDialog.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        AlertDialog dialog = null;
        switch(id) {
            case DIALOG_ERROR_MSG:
                // The alert is built on the parent context, like the progress dialog.
                builder = new AlertDialog.Builder(context);
                builder.setMessage("Error:\n" + errorMessage)
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // showDialog keeps a built dialog for its id, so removing it here
                                // makes the next error build a new one with the new errorMessage.
                                LiveStatusScreen.this.removeDialog(DIALOG_ERROR_MSG);
                            }
                        });
                // Cleared once the text is in the builder; the next error must set it again.
                errorMessage = null;
                dialog = builder.create();
                break;
            case DIALOG_NETWORK_ERROR_MSG:
                builder = new AlertDialog.Builder(context);
                builder.setMessage("Error:\n" + errorMessage)
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The id removed is DIALOG_ERROR_MSG, not
                                // DIALOG_NETWORK_ERROR_MSG.
                                LiveStatusScreen.this.removeDialog(DIALOG_ERROR_MSG);

                                //Close this screen.
                                LiveStatusScreen.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Closes this activity once the user has seen the network
                                        // error.
                                        LiveStatusScreen.this.finish();
                                    }
                                });
                            }
                        });
                errorMessage = null;
                dialog = builder.create();
                break;
        }
        return dialog;
    }


    // \{ EXPANDABLE LIST ADAPTER
    public class ExpAdapter extends BaseExpandableListAdapter
    {
        /**
         * The parent context from the enclosing screen, used only to get the layout inflater.
         */
        private Context myContext;

        public ExpAdapter(Context context)
        {
            myContext = context;
        }

        // \{ GROUP INFO
        @Override
        public Object getGroup(int groupPosition)
        {
            // No group object or stable id is offered, so rows are found by position in
            // listLiveStatus alone.
            return null;
        }
        @Override
        public int getGroupCount()
        {
            // Read live from the shared checker, so the group count follows the list's current
            // size.
            return disruptionChecker.listLiveStatus.size();
        }
        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }


        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {


            LiveStatus liveStatus = disruptionChecker.listLiveStatus.get(groupPosition);


            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout listener is added only when a row is first inflated, stays attached
                // as the row is reused, and on every layout pass sets the title's height to the
                // row's height.
                final View createdConvertView = infalInflater.inflate(R.layout.group_row_live_status, null);
                ViewTreeObserver observerGroup = createdConvertView.getViewTreeObserver();
                observerGroup.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        //Stretch title to the row height.
                        TextView lineTitle = (TextView) createdConvertView.findViewById(R.id.lineTitle);
                        int height = createdConvertView.getHeight();
                        ViewGroup.LayoutParams vlp1 = lineTitle.getLayoutParams();
                        vlp1.height = height;

                        lineTitle.setLayoutParams(vlp1);
                    }
                });
                convertView = createdConvertView;
            }

            ImageView trafficLight = (ImageView) convertView.findViewById(R.id.trafficLight);


            // A colour from the intent map takes priority; without a map entry, the row shows
            // orange if its status has a disruption and green if not.
            if (dicLiveDisruptions != null && dicLiveDisruptions.containsKey(liveStatus.serviceName)) {

                BaseActivity.TrafficLightColour colour = dicLiveDisruptions.get(liveStatus.serviceName);

                switch (colour) {
                    case TRAFFICLIGHTCOLOUR_GREEN:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_green));
                        break;
                    case TRAFFICLIGHTCOLOUR_ORANGE:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_orange));
                        break;
                    case TRAFFICLIGHTCOLOUR_RED:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_red));
                        break;
                    case TRAFFICLIGHTCOLOUR_BLACK:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_black));
                        break;
                    case TRAFFICLIGHTCOLOUR_BLUE:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_blue));
                        break;
                    case TRAFFICLIGHTCOLOUR_YELLOW:
                        trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_yellow));
                        break;
                }
            } else {
                if (liveStatus.isDisruption)
                    trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_orange));
                else
                    trafficLight.setImageDrawable(getResources().getDrawable(R.drawable.live_status_green));
            }

            TextView lineTitle = (TextView) convertView.findViewById(R.id.lineTitle);
            // The title is reset on every call, because a recycled row still shows its previous
            // service.
            lineTitle.setText(liveStatus.serviceName);

            return convertView;
        }
        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        // \{ CHILD INFO
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Like group rows, a new child row gets a layout listener that stretches the side
                // image to the row's height with FIT_XY scaling on every layout pass.
                final View createdConvertView = infalInflater.inflate(R.layout.child_row_live_status, null);
                ViewTreeObserver observerGroup = createdConvertView.getViewTreeObserver();
                observerGroup.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        //Scale Image.
                        ImageView image = (ImageView) createdConvertView.findViewById(R.id.imageViewStatusSide);
                        image.setScaleType(ImageView.ScaleType.FIT_XY);

                        int height = createdConvertView.getHeight();
                        ViewGroup.LayoutParams vlp1 = image.getLayoutParams();
                        vlp1.height = height;
                        image.setLayoutParams(vlp1);
                    }
                });
                convertView = createdConvertView;
            }


            TextView disruptionTitle = (TextView) convertView.findViewById(R.id.disruptionTitle);
            disruptionTitle.setText(disruptionChecker.listLiveStatus.get(groupPosition).disruptions.get(childPosition).title);


            TextView disruptionDetails = (TextView) convertView.findViewById(R.id.disruptionDetails);

            // The feed's HTML description is cleaned by stripHtml before display; the cleaned text
            // is also logged at verbose level.
            String strDesc = stripHtml(disruptionChecker.listLiveStatus.get(groupPosition).disruptions.get(childPosition).description);
            Log.v("DESC", strDesc);

            disruptionDetails.setText(strDesc);


            ImageView accessoryView = (ImageView) convertView.findViewById(R.id.imageViewAccessory);
            // INVISIBLE rather than GONE keeps the accessory's space, so rows with and without a
            // link line up.
            if (disruptionChecker.listLiveStatus.get(groupPosition).disruptions.get(childPosition).link != null) {
                accessoryView.setVisibility(View.VISIBLE);
            }else {
                accessoryView.setVisibility(View.INVISIBLE);
            }

            // The link is stored on the view itself, so one click listener reads the current row's
            // link even after the view is reused; a row without a link ignores clicks.
            convertView.setContentDescription(disruptionChecker.listLiveStatus.get(groupPosition).disruptions.get(childPosition).link);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Open the disruption link, if any
                    String strURL = (String) v.getContentDescription();
                    if (strURL != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(strURL));
                        // Hands the URL to whatever app handles ACTION_VIEW for it, usually a
                        // browser.
                        startActivity(i);
                    }
                }
            });

            return convertView;
        }
        @Override
        public int getChildrenCount(int groupPosition)
        {
            // The child count is the number of disruptions for the service; it can be zero, and
            // the group then has no children to show.
            return disruptionChecker.listLiveStatus.get(groupPosition).disruptions.size();
        }

        // \} CHILD INFO

        // \{ INTERFACE
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are made selectable, so they can be clicked and their link opened.
            return true;
        }
        // \} INTERFACE

    }
    // \} EXPANDABLE LIST ADAPTER
}

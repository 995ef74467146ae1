/*
 * Shows a horizontal pager with one next-5 card per saved favourite and a banner for one unread
 * disruption, and acts as the view half of the Next5sContract. onCreate builds a Next5sPresenter
 * from the three repositories. onCreateView wires the pager and banner, then calls
 * presenter.subscribe to load the favourites, and onDestroyView unsubscribes. Presenter callbacks
 * go to Next5RecyclerAdapter keyed by favourite id, and a page change hides the banner and asks
 * for the new page's disruptions. The favourite editor is started for result with code 1989, and
 * its result becomes add, update or delete calls. EventBus events, received only while resumed,
 * trigger editing, service details and refreshes.
 */
package com.torvonia.myline.fragments.rxnext5s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrarix.utilities.widgets.RecyclerPager;
import com.valrarix.utilities.widgets.RecyclerPagerLayoutManager;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.myline.R;
import com.torvonia.myline.event.EditEvent;
import com.torvonia.myline.event.JourneyDetailEvent;
import com.torvonia.myline.event.RequireUpdateEvent;
import com.torvonia.myline.model.Favourite;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.screens.NewFavouriteActivity;
import com.torvonia.myline.screens.ServiceDetailActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.DrawerButtonListener;
import com.torvonia.myline.widget.VLWidgetHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class Next5sFragment extends Fragment implements Next5sContract.View, View.OnClickListener {

    /**
     * Created in onCreate, but setPresenter can replace it, and every later call goes to whichever
     * instance is stored here.
     */
    private Next5sContract.Presenter presenter;

    /**
     * Both are created in onCreateView. The page-change listener and every presenter callback read
     * the adapter, so they need the view to exist.
     */
    private RecyclerPager next5Pager;
    private Next5RecyclerAdapter next5RecyclerAdapter;

    /**
     * Banner views. showDisruption fills them and stores the disruption id and link as view tags
     * for onClick to read.
     */
    private RelativeLayout disruptionContainer;
    private TextView disruptionTitle;
    private TextView disruptionDesc;
    private TextView disruptionLink;
    private ImageView disruptionClose;

    public Next5sFragment() {
    }

    public static Next5sFragment newInstance() {
        return new Next5sFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, so the presenter already exists when
        // onCreateView calls subscribe.
        presenter = new Next5sPresenter(Application.get(getActivity()).getFavouriteRepository(),
                Application.get(getActivity()).getNext5Repository(),
                Application.get(getActivity()).getDisruptionRepository(),
                this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so edit, service and update events sent
        // while the fragment is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rx_next5, container, false);

        next5Pager = view.findViewById(R.id.next5_pager);
        next5Pager.setHasFixedSize(true);
        next5Pager.setEmptyView(view.findViewById(R.id.empty_next5_container));
        // The adapter is told about the page first so that getCurrentItemFavId returns the new
        // page's favourite. The banner is hidden so a disruption from the previous favourite does
        // not stay on screen. -1 means the page has no favourite id, and then no disruption
        // request is made.
        next5Pager.setOnPageChangeListener(pagePosition -> {
            next5RecyclerAdapter.onPageChanged(pagePosition);
            disruptionContainer.setVisibility(View.GONE);
            int favId = next5RecyclerAdapter.getCurrentItemFavId();
            if (favId != -1) {
                presenter.getDisruptions(next5RecyclerAdapter.getCurrentItemFavId());
            }
            showAlerts(favId);

        });
        // Horizontal and not reversed, so position 0 is the leftmost page.
        RecyclerPagerLayoutManager recyclerPagerLayoutManager = new RecyclerPagerLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerPagerLayoutManager.setScrollingEnabled(true);
        next5Pager.setLayoutManager(recyclerPagerLayoutManager);
        // The adapter receives the location known when the view is created.
        next5RecyclerAdapter = new Next5RecyclerAdapter(getContext(), next5Pager, Application.get(getActivity()).getCurrentLocation());
        next5Pager.setAdapter(next5RecyclerAdapter);

        disruptionContainer = view.findViewById(R.id.disruption_container);
        disruptionTitle = view.findViewById(R.id.disruption_title);
        disruptionDesc = view.findViewById(R.id.disruption_description);
        disruptionLink = view.findViewById(R.id.disruption_more);
        disruptionClose = view.findViewById(R.id.disruption_close);

        view.findViewById(R.id.commonheader_btn_left).setOnClickListener(this);
        view.findViewById(R.id.commonheader_btn_right).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.commonheader_text)).setText(getString(R.string.drawer_next_5));
        view.findViewById(R.id.next5_btn_add_trip).setOnClickListener(this);

        PagerAdapter mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        };
        ViewPager mPager = new ViewPager(getContext());
        mPager.setAdapter(mAdapter);

        // Called last, after the adapter exists, because the presenter's loading and content
        // callbacks write into next5RecyclerAdapter.
        presenter.subscribe();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending repository work so no callback reaches the views after they are
        // destroyed.
        presenter.unsubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.e("onActivityResult: %s, %s", requestCode, resultCode);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 1989 is the request code startFavouriteActivity uses for the editor.
        if (requestCode == 1989) {
            int id = data.getIntExtra("extra_favourite_id", -1);
            List<Favourite> editedFavourites = data.getParcelableArrayListExtra("extra_favourites_result");
            boolean isDeleteCase = data.getBooleanExtra("extra_favourite_delete", false);
            // A delete with a valid id wins and returns before the edited list is read.
            if (isDeleteCase && id != -1) {
                presenter.deleteFav(id);
                return;
            }
            if (editedFavourites != null && editedFavourites.size() > 0) {
                for (Favourite favourite : editedFavourites) {
                    // New favourites are added. Existing ones are updated only when an id came
                    // back, and each non-new entry gets that same id. For example, id 7 with two
                    // non-new entries updates both as favourite 7.
                    if (favourite.isNew()) {
                        FavouriteEntity entity = favourite.toEntity();
                        presenter.addFav(entity);
                    } else {
                        if (id != -1) {
                            FavouriteEntity entity = favourite.toEntity();
                            entity.setId(id);
                            presenter.updateFav(entity);
                        }
                    }
                }
            }
        } else if (requestCode == 8919) {
            // Request code 8919 opens the editor for a new favourite with id -1.
            startFavouriteActivity(-1, new Favourite());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commonheader_btn_left:
                ((DrawerButtonListener) getActivity()).openDrawerLayout();
                break;
            case R.id.commonheader_btn_right:
            case R.id.next5_btn_add_trip:
                startFavouriteActivity(-1, new Favourite());
                break;
            case R.id.disruption_close:
                // The tag holds the disruption id set in showDisruption. The banner is hidden and
                // then the current favourite's disruptions are queried again, so the next unread
                // one, if any, reappears.
                String id = (String) view.getTag();
                presenter.markDisruptionAsRead(id);
                disruptionContainer.setVisibility(View.GONE);
                presenter.getDisruptions(next5RecyclerAdapter.getCurrentItemFavId());
                break;
            case R.id.disruption_more:
                String link = (String) view.getTag();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                break;
            default:
                break;
        }
    }

    private void showAlerts(int favId) {
        // A dialog appears only when favId's page is the current page and its next-5 is active.
        // For example, content arriving for the favourite on page 2 while page 0 is shown opens no
        // dialog.
        int newPosition = next5RecyclerAdapter.findNext5PosByFavId(favId);
        int currentPosition = next5Pager.getCurrentPosition();
        if (newPosition == currentPosition) {
            Next5 next5 = next5RecyclerAdapter.getDataForPosition(newPosition);
            if (next5.isActive()) {
                new ServiceMessageDialog(requireContext(), Application.get(getActivity()).getDataStore())
                        .showAll(next5.getServiceMessages());
            }
        }
    }

    @Override
    public void setPresenter(Next5sContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
        // The message is shown as a toast only when isUat() returns true. Otherwise the error is
        // dropped.
        if (Application.get(getActivity()).isUat()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading(Next5 next5) {
        Timber.e("show loading: %s", next5.getFavId());
        next5RecyclerAdapter.showNext5Loading(next5);
    }

    @Override
    public void showNext5Content(int favId, List<Journey> journeys, List<NotificationMessage> alerts, boolean hasData) {
        Timber.e("show content: %s", favId);
        next5RecyclerAdapter.showNext5Content(favId, journeys, alerts, hasData);
        showAlerts(favId);
    }

    @Override
    public void showNext5Error(int favId, String msg) {
        Timber.e("show error: %s", msg);
        // A null message falls back to the generic next5_failed string.
        if (msg == null) {
            msg = getString(R.string.next5_failed);
        }
        next5RecyclerAdapter.showNext5Error(favId, msg);
    }

    @Override
    public void showNext5WithFavId(int id) {
        Timber.e("show next5 with favId: %s", id);
        // Does nothing before the adapter exists or while it is empty. It scrolls only when the
        // favourite is found and is not already the current page.
        if (next5RecyclerAdapter != null && next5RecyclerAdapter.getItemCount() > 0) {
            int currentPosition = next5Pager.getCurrentPosition();
            int foundPosition = next5RecyclerAdapter.findNext5PosByFavId(id);
            if (foundPosition != -1 && foundPosition != currentPosition) {
                next5Pager.smoothScrollToPosition(foundPosition);
            }
        }
    }

    @Override
    public void removeNext5View(int favId) {
        next5RecyclerAdapter.removeNext5(favId);
        // After the card is removed, a refresh broadcast is sent for the app's widgets.
        VLWidgetHelper.getInstance().sendRefreshWidgetBroadcast(getContext());
    }

    @Override
    public void showEditFavView(int favId, Favourite favourite) {
        startFavouriteActivity(favId, favourite);
    }

    @Override
    public void updatePushWoosh(List<FavouriteEntity> entities) {
        Application.get(getActivity()).setupPwTags(entities);
    }

    @Override
    public void showDisruption(DisruptionEntity disruption) {
        disruptionTitle.setText(disruption.getTitle());
        String html = disruption.getDescription();
        String desc;
        // FROM_HTML_MODE_LEGACY is used on API 24 and later, and the single-argument form on older
        // versions. Both reduce the markup to plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            desc = Html.fromHtml(html).toString();
        }
        // Line breaks, including those that paragraph tags turn into, are removed. For example,
        // text from two separate paragraphs runs together on one line.
        desc = desc.replaceAll("\n", "");
        disruptionDesc.setText(desc);
        String link = disruption.getLink();
        // With no link, the tag and listener are cleared, so a link left over from an earlier
        // disruption cannot be opened.
        if (link == null || link.isEmpty()) {
            disruptionLink.setTag(null);
            disruptionLink.setOnClickListener(null);
            disruptionLink.setVisibility(View.GONE);
        } else {
            if (!link.startsWith("http")) {
                link = "http://" + link;
            }
            disruptionLink.setTag(link);
            disruptionLink.setOnClickListener(this);
            disruptionLink.setVisibility(View.VISIBLE);
        }

        // onClick reads this tag as the id to mark as read.
        disruptionClose.setTag(disruption.getId());
        disruptionClose.setOnClickListener(this);
        disruptionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * An id of -1 means a new favourite. The result returns to onActivityResult under code 1989.
     */
    private void startFavouriteActivity(int id, Favourite favourite) {
        Intent intent = new Intent(getActivity(), NewFavouriteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_favourite_id", id);
        bundle.putParcelable("extra_favourite", favourite);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1989);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditClicked(EditEvent event) {
        presenter.getFavByIdForEditing(event.favId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceClicked(JourneyDetailEvent event) {
        // Events without a journey are ignored.
        if (event.journey == null) {
            return;
        }
        Intent serviceDetailIntent = new Intent(getActivity(), ServiceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ServiceDetailActivity.JOURNEY_EXTRA, event.journey);
        serviceDetailIntent.putExtras(bundle);
        getActivity().startActivity(serviceDetailIntent);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNext5UpdateRequired(RequireUpdateEvent event) {
        Timber.e("onNext5UpdateRequired: %s", event.favId);
        presenter.getNext5sDetail(event.favId, false);
    }
}

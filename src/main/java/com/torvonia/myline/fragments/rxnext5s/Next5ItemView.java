/*
 * Renders one Next5 as a card with two journey lists inside a pull-to-refresh layout, and sends
 * user intents (edit, refresh, data too old) to the rest of the app as EventBus events instead of
 * calling anything directly. init must run first because it builds the views, both adapters and
 * the two constraint sets that toggleList switches between. setNext5 binds the model and decides
 * from its state what each list shows. The polling it starts uses selfUpdateDisposable, which
 * updateNow and stopSelfUpdate also use, so the subscription assigned last is the one that a later
 * bind or detach cancels.
 */
package com.torvonia.myline.fragments.rxnext5s;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.torvonia.data.util.DataStore;
import com.torvonia.myline.R;
import com.torvonia.myline.event.EditEvent;
import com.torvonia.myline.event.RequireUpdateEvent;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.utils.Application;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Card for one Next5 that shows either its next or its previous journeys and swaps between the two
 * layouts with an animated constraint change. While the Next5 is in STATE_SUCCESS it re-renders
 * itself every 10 seconds.
 */
public class Next5ItemView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Label of the switch row; its parent is the row that setNext5 hides for an inactive Next5,
     * and the transition listener rewrites its text and arrow.
     */
    private TextView switchText;
    private TextView serviceLabel;
    private RecyclerView next5List;
    private SwipeRefreshLayout refreshLayout;
    private JourneyAdapter next5Adapter, previous5Adapter;
    /**
     * One divider shared by both lists; setNext5 removes it from next5List and adds it back only
     * for an active Next5.
     */
    private DividerItemDecoration itemDecoration;
    /**
     * next5Constrains is cloned from the expanded layout as inflated, and previous5Constrains from
     * the collapsed layout resource; applying one animates the card into that shape.
     */
    private ConstraintSet next5Constrains, previous5Constrains;
    /**
     * Starts true to match the inflated expanded layout, and flips only when a transition starts,
     * not when toggleList is called.
     */
    private boolean isShowingNext5 = true;
    /**
     * Latest subscription from updateNow or startSelfUpdate; stays null until the first
     * STATE_SUCCESS bind.
     */
    private Disposable selfUpdateDisposable;
    private Next5 next5;

    /**
     * Every constructor ends in init, so the view works whether it is built in code or inflated
     * from XML.
     */
    public Next5ItemView(Context context) {
        super(context);
        init(context);
    }

    public Next5ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Next5ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setNext5(Next5 next5) {
        this.next5 = next5;
        // A null or empty label falls back to a string formatted from origin and destination.
        String label = next5.getLabel();
        if (label == null || label.equals("")) {
            label = getContext().getString(R.string.default_label,
                    next5.getOrigin(), next5.getDestination());
        }
        View parent = (View) switchText.getParent();
        if (parent != null) {
            // INVISIBLE rather than GONE, so the hidden switch row still keeps its space in the
            // layout.
            parent.setVisibility(next5.isActive() ? VISIBLE : INVISIBLE);
        }
        // Removing first means rebinding the same view never stacks a second copy of the divider.
        next5List.removeItemDecoration(itemDecoration);
        if (next5.isActive()) {
            next5List.addItemDecoration(itemDecoration);
        }
        serviceLabel.setText(label);
        previous5Adapter.setNext5(next5);
        next5Adapter.setNext5(next5);
        // Polling for an earlier bound item stops; STATE_SUCCESS starts it again for this one.
        stopSelfUpdate();
        // STATE_ERROR shows one null row per list, STATE_SUCCESS shows journeys and starts polling,
        // and STATE_INITIALISED only shows the spinner. Any other value changes neither list.
        switch (next5.getState()) {
            case Next5.STATE_ERROR: {
                setLoadingIndicator(false);
                previous5Adapter.setData(Collections.singletonList(null));
                next5Adapter.setData(Collections.singletonList(null));
                break;
            }
            case Next5.STATE_SUCCESS: {
                setLoadingIndicator(false);
                previous5Adapter.setData(next5.getPrevious5Journey());
                next5Adapter.setData(next5.getNext5Journey());
                startSelfUpdate(next5);
                break;
            }
            case Next5.STATE_INITIALISED: {
                setLoadingIndicator(true);
            }
        }
    }

    /**
     * Restarts polling only when content (STATE_SUCCESS) is shown. The adapter calls this when its
     * page becomes current.
     */
    public void onResume() {
        if (next5 != null && next5.getState() == Next5.STATE_SUCCESS) {
            startSelfUpdate(next5);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Polling must stop once the card leaves the window, or the 10-second loop would keep
        // refreshing adapters of a view that is no longer shown.
        stopSelfUpdate();
    }

    @Override
    public void onClick(View v) {
        // Both ids get this listener in init. The edit case only posts the favourite id; this view
        // does nothing else with it.
        switch (v.getId()) {
            case R.id.service_switch_container: {
                toggleList();
                break;
            }
            case R.id.service_edit_button: {
                EventBus.getDefault().post(new EditEvent(next5.getFavId()));
                break;
            }
        }
    }

    /*
     *   Private APIs
     */
    private void init(Context context) {
        // attachToRoot is true, so the expanded layout becomes this view's children and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_next5_item_view_expanded,
                this, true);
        DataStore dataStore = Application.get(context).getDataStore();
        serviceLabel = findViewById(R.id.service_title);
        switchText = findViewById(R.id.service_switch_text);
        refreshLayout = findViewById(R.id.service_refresh_layout);
        next5List = findViewById(R.id.service_next_5_list);
        RecyclerView previous5List = findViewById(R.id.service_previous_5_list);
        refreshLayout.setColorSchemeResources(R.color.vline_primary);
        // 50 dp turned into pixels; at density 2.0 a pull must travel 100 px before it triggers.
        int triggerDistance = (int) (50 * getResources().getDisplayMetrics().density);
        refreshLayout.setDistanceToTriggerSync(triggerDistance);
        // A pull posts RequireUpdateEvent; the spinner then stays until a later setNext5 in
        // STATE_SUCCESS or STATE_ERROR turns it off.
        refreshLayout.setOnRefreshListener(() -> {
            EventBus.getDefault().post(new RequireUpdateEvent(next5.getFavId()));
        });

        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context,
                R.drawable.recycler_view_line_divider));
        next5List.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,
                false));
        next5List.addItemDecoration(itemDecoration);
        // Change animations are off so the periodic refreshView calls don't cross-fade every row.
        SimpleItemAnimator animator = ((SimpleItemAnimator) next5List.getItemAnimator());
        animator.setSupportsChangeAnimations(false);
        next5Adapter = new JourneyAdapter(this.getContext(), false, dataStore);
        next5List.setAdapter(next5Adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL,
                false);
        // stackFromEnd fills the previous list from the bottom, so when it has fewer rows than
        // fit, they sit against the bottom edge.
        layoutManager.setStackFromEnd(true);
        previous5List.setLayoutManager(layoutManager);
        previous5List.addItemDecoration(itemDecoration);
        animator = ((SimpleItemAnimator) previous5List.getItemAnimator());
        animator.setSupportsChangeAnimations(false);
        previous5Adapter = new JourneyAdapter(this.getContext(), true, dataStore);
        previous5List.setAdapter(previous5Adapter);

        findViewById(R.id.service_edit_button).setOnClickListener(this);
        findViewById(R.id.service_switch_container).setOnClickListener(this);

        // Must run after inflation: next5Constrains captures this view's current expanded
        // constraints, while previous5Constrains is read from the collapsed layout without
        // inflating it.
        previous5Constrains = new ConstraintSet();
        previous5Constrains.clone(context, R.layout.layout_next5_item_view_collapsed);
        next5Constrains = new ConstraintSet();
        next5Constrains.clone(this);
    }

    private void setLoadingIndicator(final boolean active) {
        refreshLayout.setRefreshing(active);
    }

    private void toggleList() {
        // While next 5 is showing, this picks the collapsed set, and the other way round.
        // beginDelayedTransition has to come before applyTo so that ChangeBounds records the start
        // bounds to animate from.
        ConstraintSet constrains = isShowingNext5 ? previous5Constrains : next5Constrains;
        Transition transition = new ChangeBounds();
        transition.setDuration(500);
        transition.addListener(transitionListener);
        TransitionManager.beginDelayedTransition(this, transition);
        constrains.applyTo(this);
    }

    private void startSelfUpdate(Next5 next5) {
        // Stopping first means repeated calls never leave two loops running. updateNow draws at
        // once; after that each round waits 10 s on the computation scheduler, emits the same
        // Next5 and handles it on the main thread, so a bind at t=0 refreshes at 0, 10, 20 s and
        // so on. An expired Next5, or one waiting for platform details, posts RequireUpdateEvent
        // instead of redrawing, and the loop keeps going.
        stopSelfUpdate();
        updateNow(next5);
        selfUpdateDisposable = Single.just(next5)
                .delay(10, TimeUnit.SECONDS)
                .repeat()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedNext5 -> {
                    if (updatedNext5.expired() || updatedNext5.isPendingForPlatformDetail()) {
                        EventBus.getDefault().post(new RequireUpdateEvent(next5.getFavId()));
                    } else {
                        previous5Adapter.refreshView();
                        next5Adapter.refreshView();
                    }
                }, Timber::e);
    }

    private void updateNow(Next5 next5) {
        // Even this one-off refresh hops through the schedulers, so it runs later on the main
        // thread, not inside the caller. startSelfUpdate overwrites its disposable straight away.
        selfUpdateDisposable = Single.just(next5)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedNext5 -> {
                    previous5Adapter.refreshView();
                    next5Adapter.refreshView();
                }, Timber::e);
    }

    private void stopSelfUpdate() {
        // The null check covers the time before the first success. The field keeps pointing at the
        // disposed subscription, and isDisposed skips disposing it twice.
        if (selfUpdateDisposable != null && !selfUpdateDisposable.isDisposed()) {
            selfUpdateDisposable.dispose();
        }
    }

    private final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
            // Flipping at start makes the flag name the list being animated to; onTransitionEnd
            // then offers the other list. With next 5 shown, the switch gets the previous-5 note
            // and a down arrow.
            isShowingNext5 = !isShowingNext5;
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            int noteResId = isShowingNext5 ? R.string.show_previous_5_note : R.string.show_next_5_note;
            int resId = isShowingNext5 ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up;
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            switchText.setText(noteResId);
            switchText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // Cancel, pause and resume need no handling; the flag has already flipped at start.
        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    };
}

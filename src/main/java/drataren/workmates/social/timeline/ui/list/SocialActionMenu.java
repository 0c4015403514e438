/*
 * Floating action menu for the social timeline: a main button (fabPost) that expands on its first
 * tap into labelled buttons for post, poll, kudos and status, and opens the post composer on a
 * second tap. The expanded state lives in the isShow field. _startAnimations staggers the item
 * animations, animates any overlay views supplied through setOverlayViews and rotates the main
 * button, swapping its icon midway. Every item click first collapses the menu at once through
 * hideAnimatedViews, then starts its activity with the groupId given to setGroupId. While
 * setKudosTenant(true) is in effect, the main button skips expansion and acts as the kudos button.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosPeopleActivity;
import drataren.workmates.shared.ui.ReverseInterpolator;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

/**
 * Draw 3 TextView represent status, kudos, polls + post
 * and 3 FAB represent the same on TextView when click on main FAB button
 */
public class SocialActionMenu extends LinearLayout implements IDetectScrollRecyclerView {

    /**
     * The main button. It is left visible by the constructor and is never hidden by
     * hideAnimatedViews, while the other three buttons and all four labels start GONE.
     */
    protected FloatingActionButton fabPost;
    protected FloatingActionButton fabPoll;
    protected FloatingActionButton fabKudos;
    protected FloatingActionButton fabStatus;
    protected TextView txtPost;
    protected TextView txtPoll;
    protected TextView txtKudos;
    protected TextView txtStatus;

    /**
     * View will show when click main FAB button
     */
    protected ViewGroup[] overlayViews;
    /**
     * True while the menu is expanded. _showView, _hideView and the deferred steps of
     * _startAnimations read this field rather than their arguments, so it must be set before an
     * animation starts.
     */
    protected boolean isShow;
    /**
     * Returned by allowScrollChanged and changed only through setScrollChanged.
     */
    protected boolean allowScroll = true;

    /**
     * When true, the status entry becomes a photo entry: setTimeOffEnabled relabels it, and its
     * click opens CreatePostActivity with an extra true argument instead of CreateStatusActivity.
     */
    protected boolean isTimeOffEnabled;
    /**
     * When true, a tap on the main button goes straight to the kudos flow instead of expanding the
     * menu.
     */
    protected boolean isKudos;
    protected String groupId;
    /**
     * Stagger step in milliseconds, the unit of Animation.setStartOffset; with 10, the items start
     * at 0, 10, 20 and 30 ms.
     */
    protected int startOffset = 10;

    public SocialActionMenu(Context context) {
        this(context, null);
    }

    public SocialActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as root attaches the layout to it and returns the root, so the
        // lookups below search this view's own children.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.social_action_menu_view, this);

        txtPost = (TextView) view.findViewById(R.id.txtPost);
        txtPoll = (TextView) view.findViewById(R.id.txtPoll);
        txtKudos = (TextView) view.findViewById(R.id.txtKudos);
        txtStatus = (TextView) view.findViewById(R.id.txtStatus);

        fabPost = (FloatingActionButton) view.findViewById(R.id.fabPost);
        fabPoll = (FloatingActionButton) view.findViewById(R.id.fabPoll);
        fabKudos = (FloatingActionButton) view.findViewById(R.id.fabKudos);
        fabStatus = (FloatingActionButton) view.findViewById(R.id.fabStatus);

        // Only fabPost stays visible; the rest appear when the menu expands.
        txtPost.setVisibility(GONE);
        txtPoll.setVisibility(GONE);
        txtKudos.setVisibility(GONE);
        txtStatus.setVisibility(GONE);
        fabPoll.setVisibility(GONE);
        fabKudos.setVisibility(GONE);
        fabStatus.setVisibility(GONE);

        fabPost.setOnClickListener(onPostClickListener);
        fabPoll.setOnClickListener(onPollClickListener);
        fabKudos.setOnClickListener(onKudosClickListener);
        fabStatus.setOnClickListener(onStatusClickListener);

        // Labels share their buttons' listeners, so tapping a label has the same effect as tapping
        // its button.
        txtPost.setOnClickListener(onPostClickListener);
        txtPoll.setOnClickListener(onPollClickListener);
        txtKudos.setOnClickListener(onKudosClickListener);
        txtStatus.setOnClickListener(onStatusClickListener);
    }

    protected View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In kudos mode the main button hands off to the kudos listener, which collapses the
            // menu and opens the kudos flow; the expand step is skipped entirely.
            if (isKudos) {
                fabKudos.callOnClick();
            } else {
                // The first tap expands the menu. A tap while expanded collapses it without
                // animation and opens the post composer, so the expanded main button acts as the
                // post action.
                if (!isShow) {
                    isShow = true;
                    _startAnimations(isShow);
                } else {
                    hideAnimatedViews();
                    CreatePostActivity.startActivity(getContext(), groupId);
                }
            }
        }
    };

    protected View.OnClickListener onPollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collapsing first resets the state, the items and the main icon, so the menu is
            // already closed when the started activity returns.
            hideAnimatedViews();
            CreatePostActivity.startActivity(getContext(), groupId, false, true);
        }
    };

    protected View.OnClickListener onKudosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();
            GiveKudosPeopleActivity.startActivity(getContext(), groupId);
        }
    };

    protected View.OnClickListener onStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();
            if (isTimeOffEnabled) {
                CreatePostActivity.startActivity(getContext(), groupId, true);
            } else {
                CreateStatusActivity.startActivity(getContext(), groupId);
            }
        }
    };

    protected OnClickListener onOverlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //hide views when click overlay views
            isShow = false;
            _startAnimations(isShow);
        }
    };

    /**
     * Called at the start of every _animateView. It makes the view visible only while expanded, so
     * items appear before their show animation plays, and it changes nothing during a collapse.
     */
    private void _showView(View view) {
        if (isShow)
            view.setVisibility(VISIBLE);
    }

    /**
     * Run when an animation ends. It hides the view only if the menu is collapsed at that moment,
     * so a collapse leaves items GONE while a show keeps them visible.
     */
    private void _hideView(View view) {
        if (!isShow)
            view.setVisibility(GONE);
    }

    /**
     * Plays the item animation backwards with staggered offsets, in the reverse order of
     * _showAnimationActionViews: txtPost waits 30 ms and txtKudos starts at once. fabPost is not
     * included because it is the main button. It returns at once while the field still reports
     * expanded.
     */
    private void _hideAnimationViews() {
        if (isShow)
            return;

        _animateActionView(txtPost, startOffset * 3, true, false);
        _animateActionView(txtStatus, startOffset * 2, true, false);
        _animateActionView(txtPoll, startOffset, true, false);
        _animateActionView(txtKudos, 0, true, false);
        _animateActionView(fabStatus, startOffset * 2, true, false);
        _animateActionView(fabPoll, startOffset, true, false);
        _animateActionView(fabKudos, 0, true, false);
    }

    /**
     * Runs after the main button's rotation ends. Offsets rise from 0 for txtPost to 30 ms for the
     * kudos items, and fillAfter keeps each item at its final frame. It does nothing when the
     * field reports collapsed.
     */
    private void _showAnimationActionViews() {
        if (!isShow) return;

        _animateActionView(txtPost, 0, false, true);
        _animateActionView(txtStatus, startOffset, false, true);
        _animateActionView(txtPoll, startOffset * 2, false, true);
        _animateActionView(txtKudos, startOffset * 3, false, true);
        _animateActionView(fabStatus, startOffset, false, true);
        _animateActionView(fabPoll, startOffset * 2, false, true);
        _animateActionView(fabKudos, startOffset * 3, false, true);
    }

    /**
     * The parameter shadows the field; the rotation's end reads the field. Order: hide the items
     * (when collapsing), animate the overlays, then rotate the main button. At the end of the
     * rotation the icon is swapped, the rotation plays back, and the items are shown (when
     * expanding).
     */
    private void _startAnimations(final boolean isShow) {
        // This returns early unless the field is already false, so callers that collapse must
        // clear isShow before calling.
        _hideAnimationViews();
        _animateOverlayViews(isShow);

        // The listener below drives the second half of the sequence: the icon is cleared when the
        // rotation starts and replaced when it ends.
        Animation fabRotate = AnimationUtils.loadAnimation(getContext(), R.anim.action_main_button_anim);
        fabRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabPost.setImageDrawable(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field, not the parameter, so the icon matches the state at the moment
                // the rotation ends.
                _changeMainActionView(SocialActionMenu.this.isShow);
                Animation reverseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.action_main_button_anim);
                // The same animation played through ReverseInterpolator turns the button back to
                // its rest pose, now showing the new icon.
                reverseAnim.setInterpolator(new ReverseInterpolator());
                fabPost.startAnimation(reverseAnim);
                _showAnimationActionViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fabPost.startAnimation(fabRotate);
    }

    /**
     * Loads a fresh Animation for every call, so each view gets its own offset, interpolator and
     * listener.
     */
    private void _animateActionView(final View view, int offset, boolean animateReverse, boolean fillAfter) {
        _animateView(AnimationUtils.loadAnimation(getContext(), R.anim.action_button_anim),
                view, offset, animateReverse, fillAfter);
    }

    /**
     * Shared by item and overlay animations. animateReverse plays the animation backwards through
     * ReverseInterpolator, and fillAfter holds the end frame after a show.
     */
    private void _animateView(final Animation animation, final View view, int offset, boolean animateReverse, boolean fillAfter) {
        _showView(view);
        animation.setFillAfter(fillAfter);
        animation.setStartOffset(offset);
        if (animateReverse)
            animation.setInterpolator(new ReverseInterpolator());

        //hide view after animation
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _hideView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Each overlay gets its own action_content_anim: played backwards and not held when
     * collapsing, held at its final frame when expanding. A null array and null entries are
     * skipped.
     */
    private void _animateOverlayViews(boolean isShow) {
        if (overlayViews != null) {
            Animation animation;
            for (ViewGroup view :
                    overlayViews) {
                if (view != null) {
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.action_content_anim);
                    _animateView(animation, view, 0, !isShow, isShow);
                }
            }
        }
    }

    /**
     * Expanded shows the note icon on the blue tint; collapsed restores the pencil on lime.
     */
    private void _changeMainActionView(boolean isShow) {
        fabPost.setImageResource(isShow ? R.drawable.ic_note : R.drawable.pencil);
        fabPost.setBackgroundTintList(ColorStateList.valueOf(isShow ?
                getResources().getColor(R.color.action_fab_blue_color) : getResources().getColor(R.color.lime500)));
    }

    /**
     * Clears any attached animation and hides each overlay at once; used by the unanimated
     * collapse.
     */
    private void _hideOverlayViews() {
        if (overlayViews != null) {
            for (ViewGroup view :
                    overlayViews) {
                if (view != null) {
                    view.setAnimation(null);
                    view.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void scrollChanged(boolean isUp) {
        // Hands the main button's reaction to scrolling to AnimationHelper, passing the direction
        // through unchanged.
        AnimationHelper.animateScrollFAB(fabPost, isUp);
    }

    /**
     * @return true if view allow animate scroll
     */
    @Override
    public boolean allowScrollChanged() {
        return allowScroll;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Immediate collapse with no animation, and nothing happens if the menu is already collapsed.
     * Each item's animation is cleared before it is set GONE, so no filled end frame stays
     * attached to a hidden view.
     */
    public void hideAnimatedViews() {
        if (isShow) {
            isShow = false;
            txtPost.setAnimation(null);
            txtPoll.setAnimation(null);
            txtKudos.setAnimation(null);
            txtStatus.setAnimation(null);
            fabPoll.setAnimation(null);
            fabKudos.setAnimation(null);
            fabStatus.setAnimation(null);

            txtPost.setVisibility(GONE);
            txtPoll.setVisibility(GONE);
            txtKudos.setVisibility(GONE);
            txtStatus.setVisibility(GONE);
            fabPoll.setVisibility(GONE);
            fabKudos.setVisibility(GONE);
            fabStatus.setVisibility(GONE);

            _hideOverlayViews();
            // Receives the now-false state, restoring the collapsed icon and tint.
            _changeMainActionView(isShow);
        }
    }

    public void setScrollChanged(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Animated collapse for outside callers. Unlike hideAnimatedViews it runs even when the menu
     * is already collapsed, replaying the rotation.
     */
    public void hideAnimations() {
        isShow = false;
        _startAnimations(isShow);
    }

    /**
     * Stores the array as given and makes every non-null entry collapse the menu when tapped.
     */
    public void setOverlayViews(ViewGroup[] group) {
        overlayViews = group;
        if (overlayViews != null) {
            for (ViewGroup view :
                    overlayViews) {
                if (view != null)
                    view.setOnClickListener(onOverlayClickListener);
            }
        }
    }

    public void setTimeOffEnabled(boolean timeOffEnabled) {
        isTimeOffEnabled = timeOffEnabled;
        // Relabels the status entry and changes its icon to match the activity its click will
        // open.
        txtStatus.setText(getResources().getString(isTimeOffEnabled ? R.string.photo : R.string.leave_status));
        fabStatus.setImageResource(isTimeOffEnabled ? R.drawable.ic_camera : R.drawable.ic_status);
    }

    public void setKudosTenant(boolean isKudos) {
        // Returns when the mode is unchanged, so the main icon is not reset for nothing.
        if (this.isKudos == isKudos) {
            return;
        }

        this.isKudos = isKudos;
        fabPost.setImageResource(isKudos ? R.drawable.ic_white_kudos : R.drawable.pencil);
    }
}

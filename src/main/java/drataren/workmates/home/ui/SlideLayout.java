/*
 * Side-menu container that slides a main view aside to reveal a left or right menu, either through
 * edge drags on an overlay child or through showMenu and closeMenu. startSlide must run first: it
 * takes the four children by index, parks both menus one screen width offscreen and attaches the
 * touch listener, and until then no slide animates. The touch listener, the animation helper and
 * the public calls share _showType, which is set as soon as a menu opens but cleared only when a
 * closing animation ends.
 */
package drataren.workmates.home.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class SlideLayout extends FrameLayout {
    private boolean _hideLeftMenu;
    private boolean _hideRightMenu;
    private boolean _isHide;
    /**
     * Time in milliseconds for a full slide; drag-driven slides scale it by the fraction of
     * activeWidth already covered.
     */
    private static int TRANS_DURATION = 300;
    private final int _width, _menuWidth, _gapsWidth, _activeWidth, _subActiveWidth;

    private View _mainView;
    private View _lMenuView;
    private View _rMenuView;

    private MenuShowType _showType = MenuShowType.NONE;
    private int topY;
    private int bottomY;

    private View _overlayView;
    private Action0 _onCancelAction;
    private Action1<Boolean> _onOpenAction;

    private View.OnTouchListener _onOverlayTouchListener = new View.OnTouchListener() {
        private boolean _isLeft;
        // A _beginX of 0 means no edge drag is in progress; _lastMainX keeps the last main offset
        // so a release can time its return.
        private int _beginX, _lastMainX, _lastMenuX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int mx = (int) event.getX();
            int my = (int) event.getY();

            // Touches in the top and bottom bands set by setTouchMenu go to the cancel action and
            // are consumed; with no cancel action every row is handled here.
            if ((my >= topY && my + bottomY <= view.getHeight()) || _onCancelAction == null) {

                // With no menu open, a touch in the edge strip of a side turned off by
                // hideLeftMenu or hideRightMenu is ignored, and hideMenu(true) stops all handling.
                if (!_isHide && ((_showType != MenuShowType.NONE) || ((!_hideRightMenu || mx < _width - _menuWidth)
                        && (!_hideLeftMenu || mx > _menuWidth)))) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // With a menu open, a tap on the strip of main view still showing
                            // closes it: right of activeWidth for the left menu, left of gapsWidth
                            // for the right one.
                            if (_showType != MenuShowType.NONE &&
                                    ((_showType == MenuShowType.LEFT && mx > _activeWidth) ||
                                            (_showType == MenuShowType.RIGHT && mx < _gapsWidth))) {
                                closeMenu();
                                return true;
                            } else if (_showType == MenuShowType.NONE && (mx <= _menuWidth || mx >= (_width - _menuWidth))) {
                                _beginX = mx;
                                _isLeft = mx <= _menuWidth;
                                return true;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Reaching here with _showType still NONE means the drag never passed
                            // the half-way mark, so both views slide back.
                            if (_beginX > 0 && _showType == MenuShowType.NONE) {

                                int openDuration = (int) (((float) Math.abs(_lastMainX) / _activeWidth) * TRANS_DURATION);
                                _closeMenu(_isLeft, openDuration);
                                _beginX = 0;
                                return true;
                            }
                            _beginX = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (_beginX > 0 && _showType == MenuShowType.NONE) {
                                // For the left menu the main view's left edge follows the finger
                                // and the menu sits one width behind it; for the right menu the
                                // main view's right edge and the menu's left edge meet at the
                                // finger.
                                _lastMainX = _isLeft ? mx : mx - _width;
                                _lastMenuX = _isLeft ? mx - _width : mx;

                                // With activeWidth 948 and subActiveWidth 474, a finger at x = 500
                                // snaps the left menu open in 500 / 948 * 300 = 158 ms.
                                if (Math.abs(_lastMainX) > _subActiveWidth) {
                                    int openDuration = (int) (((float) Math.abs(_lastMainX) / _activeWidth) * TRANS_DURATION);
                                    _showMenu(_isLeft, openDuration);
                                } else {
                                    View menuView = _isLeft ? _lMenuView : _rMenuView;
                                    // Zero duration makes both views track the finger without lag.
                                    _toggleSlide(menuView, _lastMainX, _lastMenuX, 0, true, null);
                                }
                                return true;
                            }
                            break;
                    }
                }
            } else {
                _onCancelAction.call();
                return true;
            }
            return false;
        }
    };

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Example at 3 px per dp on a 1080 px window: edge strip 48, gap 132, activeWidth 948,
        // subActiveWidth 474.
        _width = UIHelper.getWindowWidthSize(context);
        _menuWidth = UIHelper.convertDpToPx(this.getResources(), 16);

        _gapsWidth = UIHelper.convertDpToPx(this.getResources(), 44);

        _activeWidth = _width - _gapsWidth;
        _subActiveWidth = _activeWidth / 2;
    }

    private void _showMenu(final boolean isLeft, final int duration) {
        View menuView = isLeft ? _lMenuView : _rMenuView;
        // The open menu leaves gapsWidth of the main view visible on the far side, and the menu is
        // shifted by the same gap so it ends where the main view begins.
        int mainX = isLeft ? _activeWidth : -_activeWidth;
        int menuX = isLeft ? -_gapsWidth : _gapsWidth;
        // Set before the animation so further move and up events stop driving the drag.
        _showType = isLeft ? MenuShowType.LEFT : MenuShowType.RIGHT;

        _toggleSlide(menuView, mainX, menuX, duration, true, null);
        if (_onOpenAction != null) {
            _onOpenAction.call(isLeft);
        }
    }

    private void _closeMenu(final boolean isLeft, final int duration) {
        _closeMenu(isLeft, duration, null);
    }

    private void _closeMenu(final boolean isLeft, final int duration, final Action1<Boolean> action) {
        View menuView = isLeft ? _lMenuView : _rMenuView;
        // The menu returns a full width offscreen while the main view goes back to 0.
        int menuX = isLeft ? -_width : _width;

        _toggleSlide(menuView, 0, menuX, duration, false, action);
    }

    private void _toggleSlide(final View menuView, final int mainX, final int menuX, final int duration, final boolean isShow, final Action1<Boolean> action) {
        // Both views are null until startSlide runs, so earlier calls animate nothing.
        if (_mainView != null && menuView != null) {
            _mainView.animate().translationX(mainX).setDuration(duration).start();
            menuView.animate().translationX(menuX).setDuration(duration)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            menuView.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only a closing slide clears _showType, and only once its animation
                            // ends.
                            if (!isShow) {
                                menuView.setVisibility(INVISIBLE);
                                _showType = MenuShowType.NONE;
                            }
                            if (action != null) {
                                action.call(isShow);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }
    }

    public void startSlide() {
        // Repeat calls return here, so children are read and menus placed once.
        if (_overlayView != null) {
            return;
        }

        // Child order is fixed: main view, left menu, right menu, overlay.
        _mainView = this.getChildAt(0);
        _lMenuView = this.getChildAt(1);
        _rMenuView = this.getChildAt(2);
        _overlayView = this.getChildAt(3);

        _lMenuView.animate().translationX(-_width).setDuration(0).start();
        _rMenuView.animate().translationX(_width).setDuration(0).start();

        _overlayView.setOnTouchListener(_onOverlayTouchListener);
    }

    public void setCancelAction(Action0 action) {
        _onCancelAction = action;
    }

    public void setOpenAction(Action1<Boolean> action) {
        _onOpenAction = action;
    }

    public boolean isMenuShow() {
        return _showType != MenuShowType.NONE;
    }

    public void hideLeftMenu(boolean hideLeft) {
        _hideLeftMenu = hideLeft;
    }

    public void hideRightMenu(boolean hideRight) {
        _hideRightMenu = hideRight;
    }

    public void hideMenu(boolean hide) {
        _isHide = hide;
    }

    /**
     * Heights are compared with raw touch y values, so they are in pixels.
     */
    public void setTouchMenu(int topMenuHeight, int botMenuHeight) {
        topY = topMenuHeight;
        bottomY = botMenuHeight;
    }

    public void closeMenu(Action1<Boolean> action) {
        // Does nothing when no menu is shown, so the action is not called then.
        if (_showType != MenuShowType.NONE) {
            _closeMenu(_showType == MenuShowType.LEFT, TRANS_DURATION, action);
        }
    }

    public void closeMenu() {
        closeMenu(null);
    }

    public void showMenu(boolean isLeft) {
        // Ignored while a menu is shown or still closing.
        if (_showType == MenuShowType.NONE) {
            _showMenu(isLeft, TRANS_DURATION);
        }
    }

    enum MenuShowType {
        NONE, LEFT, RIGHT
    }
}

/*
 * A centered dialog for picking a date range, with one embedded year/month/day wheel that edits
 * either the start or the end date. Builder collects the context, theme or cancel options, initial
 * begin and end times in milliseconds, and a listener. build chooses one of three constructors,
 * and each runs initConfig before initView. The index field records which date the wheel edits:
 * wheel changes go into selectStartDate or selectEndDate and their labels, and tapping a date
 * field loads that date and its own allowed range into the wheel. Cancel, confirm and taps on the
 * root view all play a slide-out animation, and only confirm passes both dates to the listener
 * once it ends.
 */
package com.elnora.ydp.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WheelDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "WheelDialog";
    /**
     * Milliseconds of the initial start date; zero or less means today is used instead.
     */
    private long mBeginTime;
    private long mEndTime;
    private OnTimeSelectListener onTimeSelectListener;
    private TimePickerView timePickerView;
    private View navigationBarView;
    private View container;
    private Animation outAnim;
    private View rootView;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private View startDateLayout;
    private View endDateLayout;
    /**
     * startDate..endDate bound the wheel while editing the start date (Jan 1 ten years back up to
     * now); startDate2..endDate2 bound it for the end date (now up to Dec 31 ten years ahead).
     */
    private Calendar startDate;
    private Calendar endDate;
    private Calendar startDate2;
    private Calendar endDate2;
    /**
     * 0 when the wheel edits the start date, 1 when it edits the end date.
     */
    private int index = 0;
    /**
     * Both dates start at day precision through the format/parse round trip in initView; after
     * that they take whatever the wheel reports.
     */
    private Date selectStartDate;
    private Date selectEndDate;

    private void initConfig(Builder builder) {
        this.isHiddenNavigation = builder.isHiddenNavigation;
        this.onTimeSelectListener = builder.onTimeSelectListener;
        this.mBeginTime = builder.beginTime;
        this.mEndTime = builder.endTime;
        setCancelableType(builder.cancelableType);
    }

    public WheelDialog setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wheel;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Empty on purpose without calling super, so the back key does not run Dialog's default cancel
     * and the dialog closes only through its own views.
     */
    @Override
    public void onBackPressed() {
    }

    public interface OnTimeSelectListener<T> {
        void onTimeSelect(Date startDate, Date endDate);
    }

    public WheelDialog(@StyleRes int themeResId, Builder builder) {
        super(builder.context, themeResId);
        // initConfig must come first, because initView reads mBeginTime and mEndTime to seed the
        // wheel.
        initConfig(builder);
        initView();
    }

    public WheelDialog(@Nullable DialogInterface.OnCancelListener cancelListener, Builder builder) {
        super(builder.context, builder.cancelable, cancelListener);
        initConfig(builder);
        initView();
    }

    public WheelDialog(Builder builder) {
        super(builder.context);
        initConfig(builder);
        initView();
    }

    private void initView() {
        CommonLogger.d(TAG, "initView: ");
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(this);

        navigationBarView = findViewById(R.id.navigationBarView);
        // The spacer is sized to the navigation bar only when the context is an Activity with a
        // bar of positive height; otherwise its layout height stays.
        if (mContext instanceof Activity && Utils.checkDeviceHasNavigationBar((Activity) mContext)) {
            int navHeight = Utils.getNavigationBarHeight(mContext);
            if (navHeight > 0) {
                ViewGroup.LayoutParams params = navigationBarView.getLayoutParams();
                params.height = navHeight;
                navigationBarView.setLayoutParams(params);
            }
        }

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        startDateLayout = findViewById(R.id.ll_start_date);
        startDateLayout.setOnClickListener(this);
        endDateLayout = findViewById(R.id.ll_end_date);
        endDateLayout.setOnClickListener(this);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);

        // The wheel is drawn inside this container instead of in a window of its own.
        ViewGroup viewGroup = findViewById(R.id.fl_date);
        index = 0;
        // dateFormat formats the visible labels; dateFormat2 is only used to strip the time of
        // day.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy.MM.dd");
        try {
            // A begin time at 14:30 on some day becomes that day's text and parses back to
            // midnight of the same day; a non-positive begin time uses the current moment.
            String day = dateFormat2.format(new Date(mBeginTime > 0 ? mBeginTime : System.currentTimeMillis()));
            selectStartDate = dateFormat2.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String day = dateFormat2.format(new Date(mEndTime > 0 ? mEndTime : System.currentTimeMillis()));
            selectEndDate = dateFormat2.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar startCalendar = Calendar.getInstance();
        // If parsing failed the field is still null, so it falls back to the current moment with
        // its time of day.
        if (selectStartDate != null) {
            startCalendar.setTime(selectStartDate);
        } else {
            selectStartDate = startCalendar.getTime();
        }
        String startString = dateFormat.format(selectStartDate);
        if (tvStartDate != null) {
            tvStartDate.setText(startString);
        }

        // The start field is highlighted first, to match index 0.
        if (startDateLayout != null) {
            startDateLayout.setSelected(true);
        }

        Calendar endCalendar = Calendar.getInstance();
        if (selectEndDate != null) {
            endCalendar.setTime(selectEndDate);
        } else {
            selectEndDate = endCalendar.getTime();
        }
        String endString = dateFormat.format(selectEndDate);
        if (tvEndDate != null) {
            tvEndDate.setText(endString);
        }

        startDate = Calendar.getInstance();//开始日期的日历实例
        endDate = Calendar.getInstance();//结束日期的日历实例
        // Calendar months are zero-based, so 0 is January: in year Y the start range runs from Jan
        // 1 of Y-10 to the present moment.
        startDate.set(endDate.get(Calendar.YEAR) - 10, 0, 1);

        startDate2 = Calendar.getInstance();//开始日期的日历实例
        endDate2 = Calendar.getInstance();//结束日期的日历实例
        // 11 is December, so the end range runs from now to Dec 31 of Y+10.
        endDate2.set(startDate2.get(Calendar.YEAR) + 10, 11, 31);

        // The select listener is null because the wheel's value is read through the change
        // listener on every scroll. The wheel shows only year, month and day, is embedded in
        // fl_date, and starts on the start date within the start range.
        timePickerView = new TimePickerBuilder(getContext(), null)
                .setLayoutRes(R.layout.item_picker_date, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        CommonLogger.d(TAG, "customLayout: v=" + v);
                    }
                })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        CommonLogger.d(TAG, "onTimeSelectChanged: date=" + date);
                        String startString = dateFormat.format(date);
                        // Which date receives the value depends only on index, so switching fields
                        // before scrolling keeps the other date intact.
                        if (index == 0) {
                            selectStartDate = date;
                            if (tvStartDate != null) {
                                tvStartDate.setText(startString);
                            }
                        } else {
                            selectEndDate = date;
                            if (tvEndDate != null) {
                                tvEndDate.setText(startString);
                            }
                        }
                    }
                }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").isDialog(false).setDecorView(viewGroup).setContentTextSize(18).setDate(startCalendar).setLineSpacingMultiplier(3.2f).setRangDate(startDate, endDate).setOutSideCancelable(false).build();
        // The picker shows without its own animation; the container's slide-in below gives the
        // entrance animation instead.
        timePickerView.show(false);

        container = findViewById(R.id.container);
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.pickerview_slide_in_bottom);
        container.startAnimation(inAnim);
    }

    @Override
    protected int getAnimationStyle() {
        return -1;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.rootView) {
            dismissAnimation(false);
        } else if (viewId == R.id.tv_cancel) {
            dismissAnimation(false);
        } else if (viewId == R.id.tv_confirm) {
            dismissAnimation(true);
        } else if (viewId == R.id.ll_start_date) {
            // Tapping the field already being edited does nothing, so the wheel keeps its
            // position.
            if (index == 0) {
                return;
            }

            if (startDateLayout != null) {
                startDateLayout.setSelected(true);
            }

            if (endDateLayout != null) {
                endDateLayout.setSelected(false);
            }

            index = 0;
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(this.selectStartDate);
            // Reloads the wheel with the stored start date and the past-ten-years range.
            timePickerView.setDate(startCalendar, startDate, endDate);
        } else if (viewId == R.id.ll_end_date) {
            if (index == 1) {
                return;
            }

            if (endDateLayout != null) {
                endDateLayout.setSelected(true);
            }

            if (startDateLayout != null) {
                startDateLayout.setSelected(false);
            }

            index = 1;
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(this.selectEndDate);
            // Reloads the wheel with the stored end date and the next-ten-years range.
            timePickerView.setDate(endCalendar, startDate2, endDate2);
        }
    }

    /**
     * Runs the slide-out animation and then dismisses; isCallback decides whether the listener
     * gets the dates first.
     */
    private void dismissAnimation(final boolean isCallback) {
        if (outAnim == null) {
            // The animation is loaded once and reused, but the listener is replaced on each call,
            // so the latest call's isCallback is the one that applies.
            outAnim = AnimationUtils.loadAnimation(mContext, R.anim.pickerview_slide_out_bottom);
        }
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs only for confirm, and before dismiss, with the two dates as
                // they stand at the end of the animation.
                if (isCallback && onTimeSelectListener != null) {
                    onTimeSelectListener.onTimeSelect(selectStartDate, selectEndDate);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (container != null) {
            container.startAnimation(outAnim);
        }
    }

    /**
     * Builder class for creating WheelDialog
     */
    public static class Builder {
        /**
         * -1 means no theme was given; build checks it to choose a constructor.
         */
        private int theme = -1;
        private boolean isUseCancelListener = false;
        private boolean cancelable = false;
        private DialogInterface.OnCancelListener cancelListener;
        private Context context;
        private int cancelableType;
        private boolean isHiddenNavigation = false;
        private OnTimeSelectListener onTimeSelectListener;
        private long beginTime;
        private long endTime;
        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            this.context = context;
            this.theme = themeResId;
        }

        public Builder(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            this.context = context;
            this.cancelable = cancelable;
            this.cancelListener = cancelListener;
            // Choosing this constructor makes build use the cancel-listener variant, ahead of any
            // theme.
            this.isUseCancelListener = true;
        }

        public Builder setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return this;
        }

        public Builder setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot be chained.
         */
        public void setHiddenNavigation(boolean hiddenNavigation) {
            isHiddenNavigation = hiddenNavigation;
        }

        public Builder setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
            this.onTimeSelectListener = onTimeSelectListener;
            return this;
        }

        /**
         * Precedence is the cancel-listener constructor, then an explicit theme, then the default
         * constructor.
         */
        public WheelDialog build() {
            if (isUseCancelListener) {
                return new WheelDialog(cancelListener, this);
            } else if (theme != -1) {
                return new WheelDialog(theme, this);
            } else {
                return new WheelDialog(this);
            }
        }
    }
}

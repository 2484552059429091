/*
 * Loads a training session's JSON, turns each non-placeholder exercise into a page of a swipeable
 * pager, and lists the same pages in a left drawer menu that starts open. Finishing an animated
 * exercise moves the pager forward, and finishing the last page saves the session. Saving clones
 * the loaded data and swaps in the exercises' current JSON, and that same JSON is stored when the
 * activity state is saved, so a restore rebuilds the pages from the edited data rather than
 * reloading.
 */
package com.renvizo.app.training.animatedSession;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.common.ViewListPagerAdapter;
import com.renvizo.app.training.LogItemEditor;
import com.renvizo.tools.JSONTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages an animated training session.
 */
public class AnimatedSessionEditor
       extends LogItemEditor
{
    /**
     * Drawer width in density-independent pixels, converted to pixels when the menu is added.
     */
    public static final int DRAWER_MENU_DP = 270;

    /**
     * Receives exercise completion events; only a report with isDone true moves to the next page,
     * so un-marking an exercise does nothing here.
     */
    protected class Listeners
        implements AnimatedExercise.OnExerciseDoneListener
    {
        @Override
        public void onExerciseDone(AnimatedExercise ex, boolean isDone)
        {
            if (isDone)
                moveToNextExercise();
        }
    }

    /**
     * Makes each exercise page scrollable inside the pager, so an exercise taller than the screen
     * can still be reached.
     */
    protected static class ExerciseWrapper extends ScrollView
    {
        public ExerciseWrapper(View view)
        {
            super(view.getContext());
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                         LayoutParams.MATCH_PARENT));
            // Stretches a short exercise to the full page height instead of leaving it at its own
            // height.
            setFillViewport(true);
            addView(view);
        }

        /**
         * Hands back the tag of the one wrapped exercise view, so code reading a page's tag sees
         * the exercise's tag rather than the wrapper's.
         */
        @Override
        public Object getTag()
        {
            return getChildAt(0).getTag();
        }
    }

    protected Listeners m_listeners;
    protected JSONObject m_originalData;
    protected DrawerLayout m_drawer;
    protected PagerTabStrip m_pager_strip;
    protected ViewPager m_pager;
    protected ExerciseMenu m_menu;
    /**
     * Page order in the pager and the drawer menu follows this list's order.
     */
    protected ArrayList<Exercise> m_exercises;

    protected JSONObject m_session;
    protected int m_week;
    protected int m_duration;
    protected int m_calories;
    /**
     * Set once the last exercise is done and the session is saved.
     */
    protected boolean m_openFeedback;

    public AnimatedSessionEditor()
    {
        m_week = 0;
        m_duration = 0;
        m_calories = 0;

        m_openFeedback = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_listeners = new Listeners();
        m_drawer = new DrawerLayout(this);
        // Create a pager to fill up the entire content view.
        m_pager = new ViewPager(this);
        // Keeps up to five pages on each side of the current one alive, so exercise views are not
        // rebuilt on every swipe.
        m_pager.setOffscreenPageLimit(5);
        m_drawer.addView(m_pager, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                                                       DrawerLayout.LayoutParams.MATCH_PARENT));
        // Align strip at top side of it
        m_pager_strip = new PagerTabStrip(this);
        m_pager_strip.setNonPrimaryAlpha(0.5f);
        m_pager_strip.setTextColor(0xfffcfcfc);
        m_pager_strip.setBackgroundColor(0xff333333);
        m_pager_strip.setTabIndicatorColor(0xff333333);
        m_pager_strip.setDrawFullUnderline(false);
        ViewPager.LayoutParams pager_strip_layout = new ViewPager.LayoutParams();
        pager_strip_layout.width = ViewPager.LayoutParams.MATCH_PARENT;
        pager_strip_layout.height = ViewPager.LayoutParams.WRAP_CONTENT;
        pager_strip_layout.gravity = Gravity.TOP;
        // Added as a child of the pager so the tab strip sits on top of the pages.
        m_pager.addView(m_pager_strip, pager_strip_layout);
        // Create a menu so we can select exercises on a drawer
        m_menu = new ExerciseMenu(this);
        m_drawer.addView(m_menu, new DrawerLayout.LayoutParams(
                LayoutTools.getPixels(this, DRAWER_MENU_DP),
                DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        // Open it from the beginning
        m_drawer.openDrawer(Gravity.LEFT);
        // Set as content view.
        setContentView(m_drawer);
        // onDataLoaded clears and refills this list, so it must exist before any data is loaded or
        // restored.
        m_exercises = new ArrayList<Exercise>();
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        try {
            state.putString("sessionContent", saveItemData().toString());
            // If building the JSON fails, neither key is stored, and a restore then falls back to
            // a fresh load.
            state.putInt("currentPage", m_pager.getCurrentItem());
        }
        catch(JSONException e) {
            /* just AVOID storing it */
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        if (state.containsKey("sessionContent")) {
            try {
                onDataLoaded(new JSONObject(state.getString("sessionContent")));
                // Works only because onDataLoaded has already set the adapter; before that the
                // pager has no pages to select.
                m_pager.setCurrentItem(state.getInt("currentPage"));
            }
            catch(JSONException e) {
                loadData();
            }
        }
        else
            loadData();
    }

    @Override
    protected void onDataLoaded(JSONObject data)
    {
        try {
            m_originalData = data;
            // A missing "session" object throws to the outer catch, so nothing below runs and no
            // adapter is set.
            m_session = data.getJSONObject("session");
            m_week = data.optInt("week", 0);
            m_duration = data.optInt("duration", 0);
            m_calories = data.optInt("calories", 0);
            // Always load any changes we may might want to save.
            try {
                // If "exercises" is missing, the exception skips clear(), so the list keeps what
                // it held and the adapter below is still built from it.
                JSONArray exercises = m_session.getJSONArray("exercises");
                m_exercises.clear();
                for(int i = 0; i < exercises.length(); i++) {
                    // Placeholders are left out of the list, so page positions count only the
                    // exercises that are kept, not the raw JSON entries.
                    Exercise e = Exercise.recreate(this, exercises.getJSONObject(i));
                    if (e instanceof AnimatedExercise)
                        ((AnimatedExercise)e).setOnExerciseDoneListener(m_listeners);
                    // We don't keep placeholders on editable view!
                    if (!(e instanceof PlaceholderExercise))
                        m_exercises.add(e);
                }
            }
            catch(JSONException e) {
                /* If we got here, client has no data to edit session with. */
            }

            ViewListPagerAdapter<ScrollView> adapter = createExerciseAdapter();
            // The menu and the pager share one adapter, so a menu position matches a pager
            // position.
            m_menu.updateView(adapter);
            m_pager.setAdapter(adapter);
            // Called only after the adapter is in place.
            super.onDataLoaded(data);
        }
        catch(JSONException e) {
            Log.e("RenviZo", "Failed to decode session data!");
        }
    }


    @Override
    public void saveData()
    {
        try {
            saveDataToServer(saveItemData(), "training/addAnimatedSession.php");
        }
        catch(JSONException e) {
            Log.wtf("RenviZo", "Error building a static JSON object?");
        }
    }

    protected JSONObject saveItemData() throws JSONException
    {
        // Works on a copy so the loaded data stays as it was; only the session's "exercises" array
        // is replaced.
        JSONObject d = JSONTools.cloneSafe(m_originalData);
        saveSessionData(d.getJSONObject("session"));
        // When the data carries an "id", the "session_id" key is removed from the saved copy.
        if (d.has("id"))
            d.remove("session_id");
        // The item counts as done as soon as any one animated exercise is done; for example, with
        // three exercises and only the second one done, this flag ends up true.
        m_done = false;
        for(Exercise e : m_exercises) {
            if (e instanceof AnimatedExercise) {
                if (((AnimatedExercise)e).isDone()) {
                    m_done = true;
                    break;
                }
            }
        }
        return d;
    }

    protected void saveSessionData(JSONObject session) throws JSONException
    {
        session.put("exercises", getExercisesJSON());
    }

    protected JSONArray getExercisesJSON() throws JSONException
    {
        JSONArray exercises = new JSONArray();
        // Each exercise writes its own JSON, in list order, so the saved array follows page order.
        for(Exercise e : m_exercises)
            exercises.put(e.toJSON());
        return exercises;
    }

    protected ViewListPagerAdapter<ScrollView> createExerciseAdapter()
    {
        ArrayList<ScrollView> list = new ArrayList<ScrollView>(m_exercises.size()+1);
        for(Exercise e : m_exercises)
            list.add(new ExerciseWrapper(e));
        return new ViewListPagerAdapter<ScrollView>(list);
    }

    public ArrayList<Exercise> getExercises()
    {
        return m_exercises;
    }

    public void moveToNextExercise()
    {
        int current = m_pager.getCurrentItem();
        // Example: with 4 pages and the pager on page 3, 3+1 >= 4, so the session is saved instead
        // of moving on.
        if (current+1 >= m_pager.getAdapter().getCount()) {
            // Set before saving, marking that the last exercise was finished.
            m_openFeedback = true;
            saveData();
        }
        else
            m_pager.setCurrentItem(current+1, true);
    }

    public void jumpToExercise(int position)
    {
        // Scrolls with animation; the pager handles a position outside its page range.
        m_pager.setCurrentItem(position, true);
    }

    public void closeDrawer()
    {
        m_drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * @return Name for this session, as loaded from the source file.
     */
    public String getSessionName()
    {
        return m_session.optString("name", "");
    }

    /**
     * @return Description for this session, according to the source file.
     */
    public String getSessionDescription()
    {
        return m_session.optString("notes", "");
    }

    /**
     * @return Duration in seconds for this workout session, if known.
     */
    public int getSessionDuration()
    {
        return m_duration;
    }


    /**
     * @return Calories burnt during this workout session, if known.
     */
    public int getSessionCalories()
    {
        return m_calories;
    }

    /**
     * @return Get the week where this session was performed.
     */
    public int getItemWeek()
    {
        return m_week;
    }

    /**
     * @return Exercises listed in this session's data.
     */
    public JSONArray getSessionExercises()
    {
        return m_session.optJSONArray("exercises");
    }

    /**
     * @return Number of week sessions available to perform.
     */
    public int getSessionNumWeeks()
    {
        // A missing, zero or negative "num_weeks" gives 1; for example, 0 becomes 1.
        return Math.max(m_session.optInt("num_weeks", 1), 1);
    }
}

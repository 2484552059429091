/*
 * Summary panel of the session editor, inflated from a layout, that shows the session name and
 * description and lists the exercise pages held by a pager adapter. The name, description and list
 * stay empty until updateView is called. updateView refills them and builds a fresh
 * ExerciseAdapter, so it must be called again whenever the pages change. The start button and the
 * list taps share one Listeners object. Both close the session's drawer, and a list tap also moves
 * the session to the tapped exercise by its position. Each row shows a 1-based number and the
 * page's tag text.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.app.common.ViewListPagerAdapter;

class ExerciseMenu extends LinearLayout {

	protected AnimatedSessionEditor m_session;
	protected Listeners m_listeners;
	
	protected TextView m_name;
	protected TextView m_description;
	protected ListView m_list;
	
	public ExerciseMenu(AnimatedSessionEditor as) {
		super(as);
		inflate(as, R.layout.training_as_home, this);
		
		m_listeners = new Listeners();
		
		setBackgroundColor(this.getContext().getResources().getColor(R.color.blueBackground));
		
		m_session = as;
		m_name = (TextView) findViewById(R.id.text_name);
		m_description = (TextView) findViewById(R.id.text_description);
		
		setTag(this.getContext().getString(R.string.training_as_summary));
		
		Button b = (Button) findViewById(R.id.button_start_training);
		b.setOnClickListener(m_listeners);
		
		m_list = (ListView) findViewById(R.id.exercises_list);
		m_list.setOnItemClickListener(m_listeners);
	}
	
	public void updateView(ViewListPagerAdapter<ScrollView> exercises) {
		m_name.setText(m_session.getSessionName());
		m_description.setText(m_session.getSessionDescription());
		
		m_list.setAdapter(new ExerciseAdapter(exercises));
	}
	
	protected class Listeners implements View.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public void onClick(View v) {
			m_session.closeDrawer();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_session.closeDrawer();
			// The position is passed unchanged, because row i of the list is page i of the pager
			// adapter.
			m_session.jumpToExercise(position);
		}
	}
	
	protected static class ExerciseAdapter extends BaseAdapter {
		
		public static final int LAYOUT_PADDING_DP = 10;
		
		public static final int TEXT_SIZE_SP = 16;
		public static final int TEXT_COLOR = 0xffffffff;
		public static final int NUMBER_COLOR = 0xff82d7ff;
		public static final String FONT_FAMILY = "sans-serif-light";
		
		protected ViewListPagerAdapter<ScrollView> m_exercises;
		
		public ExerciseAdapter(ViewListPagerAdapter<ScrollView> exercises) {
			super();
			m_exercises = exercises;
		}
		
		@Override
		public int getCount() {
			return m_exercises.getCount();
		}

		@Override
		public ScrollView getItem(int position) {
			return m_exercises.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, since rows carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View recycle, ViewGroup parent) {
			LinearLayout v;
			TextView id, name;
			
			// A recycled row is the horizontal layout built in the else branch, with the number as
			// child 0 and the name as child 1. Anything else gets a new row.
			if (recycle instanceof LinearLayout) {
				v = (LinearLayout) recycle;
				id = (TextView) v.getChildAt(0);
				name = (TextView) v.getChildAt(1);
			} else {
				int padding = LayoutTools.getPixels(parent, LAYOUT_PADDING_DP);
				Typeface font = Typeface.create(FONT_FAMILY, Typeface.NORMAL); 
				
				v = new LinearLayout(parent.getContext());
				v.setOrientation(LinearLayout.HORIZONTAL);
				v.setPadding(padding, padding, padding, padding);
				
				id = new TextView(parent.getContext());
				id.setTextSize(TEXT_SIZE_SP);
				id.setTextColor(NUMBER_COLOR);
				id.setTypeface(font);
				v.addView(id);
				
				name = new TextView(parent.getContext());
				name.setTextSize(TEXT_SIZE_SP);
				name.setTextColor(TEXT_COLOR);
				name.setTypeface(font);
				v.addView(name);
			}
			
			// Positions start at 0, so row 0 reads "1. ".
			id.setText(Integer.toString(position+1) + ". ");
			// Each page's tag supplies the exercise name shown in the list.
			name.setText(m_exercises.getItem(position).getTag().toString());
			
			return v;
		}
	}
}

/*
 * Holds the effort scale of a cardio exercise: a minimum, a maximum and a unit label, which the
 * graph uses to scale bar heights and label its vertical axis. The setters throw rather than let
 * min exceed max, while loadJSON writes the fields directly and accepts only a strictly increasing
 * range.
 */
package com.renvizo.app.training.animatedSession;

import com.renvizo.tools.JSONizable;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************\

	The effort range and unit of a cardio exercise.

\******************************************************************************/

class CardioExerciseEffort implements JSONizable
{
	protected double m_min;
	protected double m_max;
	protected String m_unit;

	/**
	 * Unchecked, so callers of the setters compile without a try block despite the throws clauses.
	 */
	class EffortException extends RuntimeException
	{
		public EffortException(String s)
		{
			super(s);
		}
	}

	public CardioExerciseEffort()
	{
		m_min = 0.0;
		m_max = 10.0;
		m_unit = "Effort";
	}

	/**
	 * Max is set before min so the min check runs against the caller's max, not the wide starting
	 * bound.
	 */
	public CardioExerciseEffort(double min, double max, String unit) throws EffortException
	{
		m_min = Float.MIN_VALUE;
		m_max = Float.MAX_VALUE;
		setMax(max);
		setMin(min);
		setUnit(unit);
	}

	public void setMin(double min) throws EffortException
	{
		// Equal bounds pass; only a strictly higher minimum throws.
		if (min > m_max)
			throw new EffortException("Trying to set minimum to be higher than the maximum");
		m_min = min;
	}

	public double getMin()
	{
		return m_min;
	}

	public void setMax(double max) throws EffortException
	{
		if (max < m_min)
			throw new EffortException("Trying to set maximum to be higher than the minimum");
		m_max = max;
	}

	public double getMax()
	{
		return m_max;
	}

	public void setUnit(String unit)
	{
		m_unit = unit;
	}

	public String getUnit()
	{
		return m_unit;
	}

	// -------------------------------------------------------------------------

	public void loadJSON(JSONObject data)
	{
		double min = data.optDouble("min", 0.0f);
		double max = data.optDouble("max", 0.0f);
		// Missing keys give 0 and 0, which fails this test, so an absent, flat or inverted range
		// keeps the current bounds, 0 to 10 when coming from fromJSON.
		if (min < max)
		{
			m_min = min;
			m_max = max;
		}
		m_unit = data.optString("unit", "/10");
	}

	public JSONObject toJSON()
	{
		JSONObject data = new JSONObject();
		// JSONObject.put rejects NaN or infinite doubles; that failure is swallowed and the partly
		// filled object is returned.
		try
		{
			data.put("min", m_min);
			data.put("max", m_max);
			data.put("unit", m_unit);
		}
		catch (JSONException e)
		{
		}
		return data;
	}

	// -------------------------------------------------------------------------

	public static CardioExerciseEffort fromJSON(JSONObject data)
	{
		CardioExerciseEffort effort = new CardioExerciseEffort();
		effort.loadJSON(data);
		return effort;
	}
}

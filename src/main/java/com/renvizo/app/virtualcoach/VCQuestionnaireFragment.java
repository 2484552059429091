/*
 * Shows a VCQuestionnaire view as the fragment's content and, when it reports the virtual coach
 * enabled, sends the hosting MainActivity to its training screen.
 */
package com.renvizo.app.virtualcoach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvizo.app.ApiLoaderFragment;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;

public class VCQuestionnaireFragment extends ApiLoaderFragment implements VCQuestionnaire.VCListener {

  protected VCQuestionnaire m_questionnaire;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
    m_questionnaire = new VCQuestionnaire(getActivity());
    // Android keys saved view state on this id, so a fixed id lets the questionnaire's state
    // survive recreation.
    m_questionnaire.setId(R.id.vc_questionnaire);
    m_questionnaire.setVCListener(this);
    return m_questionnaire;
  }

  /**
   * The cast requires a MainActivity host; any other activity throws ClassCastException.
   */
  @Override
  public void onVCEnabled() {
    ((MainActivity)getActivity()).nav_training(null);
  }

}

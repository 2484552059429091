/*
 * Stands in for any exercise type that recreate does not recognise.
 */
package com.renvizo.app.training.animatedSession;

public class PlaceholderExercise extends Exercise {

	PlaceholderExercise(AnimatedSessionEditor session) {
		super(session, "placeholder");
	}

}

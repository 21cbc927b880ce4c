package app.image.loader;

import java.util.Random;

/**
 * The one random source of the game.
 */
public class Rng {
	public static Random random = new Random();

	/** A number from 0 to n-1. */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}
}

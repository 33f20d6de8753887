package SSS.Tween;

/**
 * What TweenManager can animate: alpha and uniform scale.
 */
public interface Tweenable
{
	float alpha();
	void alpha(float _alpha);
	float scale();
	void scale(float _scale);
}

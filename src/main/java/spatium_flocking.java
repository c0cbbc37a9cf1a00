/*
 * Simulates up to sixteen flocking dots inside a unit sphere, draws them in three flat projections
 * and a pseudo-3D corner view, and sends each dot's azimuth, elevation and radius over OSC. Each
 * frame, draw copies the fader settings into every dot and rebuilds the OSC endpoints after a text
 * box commits a new value. It then steps the dots while movement is on, queues guide circles and
 * dots into the Ortographic element stack, sends changed positions, and has _draw render and empty
 * that stack. Mouse handlers add dots or move the steering target in each view, or open the
 * settings menu. oscEvent sets faders and movement remotely.
 */
import java.util.ArrayList;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PVector;

/**
 * The inner classes call this sketch's inherited drawing methods (fill, stroke, rect, text)
 * directly, so each widget changes the sketch's current style and sets what it needs before
 * drawing; Processing runs setup once and then draw every frame.
 */
public class spatium_flocking extends PApplet {

	/**        Dot object 
	 */
	public class Dot {
		/**
		 * Radius of the bounding sphere: bounce pulls the dot back onto it and separation divides
		 * distances by it. The sketch passes 1, so positions stay in the unit coordinates that
		 * Ortographic scales by its own pixel radius.
		 */
		private float maxRadius;
		/**
		 * Steering target; it starts at the origin, so a new dot is drawn toward the centre until
		 * a click or drag in movement mode replaces it.
		 */
		private PVector mouse;
		/**
		 * Kept as the vector passed to the constructor and changed in place by run and bounce, so
		 * the caller must hand over a vector nothing else holds.
		 */
		private PVector pos;
		/**
		 * Displacement added to pos once per run, in sphere units per frame.
		 */
		private PVector vel;
		/**        Default gestures tunings 
		 */
		private float mouseFactor = 0.1f;
		/**
		 * The sketch overwrites these tunings with its fader values right after constructing a
		 * dot, and again in draw whenever a fader differs.
		 */
		private float cohesionFactor = 0.2f;
		private float alignFactor = 0.1f;
		private float separationFactor = 0.1f;
		/**
		 * Caps the length of vel after each step; 0.1 means at most a tenth of the sphere radius
		 * per frame.
		 */
		private float maxVelocity = 0.1f;
		/**
		 * Multiplies vel each step before the cap, so 0.95 keeps 95% of the speed; with no
		 * steering a dot slows to about 60% in ten frames (0.95^10 ≈ 0.60).
		 */
		private float frictionFactor = 0.95f;

		/**        Constructor 
		 *
		 *        @param _maxRadius max radius (the origine is the center of ther sphere)
		 *        @param _pos position initiale du point (initial position is a vector from the origine)
		 */
		Dot(final float _maxRadius, final PVector _pos) {
			super();
			this.maxRadius = _maxRadius;
			this.mouse = new PVector(0, 0, 0);
			this.pos = _pos;
			// Each component is drawn from [-maxVelocity, maxVelocity] with the default 0.1, since
			// fader values are set only after construction; the vector can be up to √3·0.1 ≈ 0.17
			// long, which is why speedLimit runs next to cut it to 0.1.
			this.vel = new PVector(spatium_flocking.this.random(-1 * this.maxVelocity, this.maxVelocity),
							spatium_flocking.this.random(-1 * this.maxVelocity, this.maxVelocity), spatium_flocking.this.random(-1 * this.maxVelocity, this.maxVelocity));
			this.speedLimit();
		}

		/**        Move the dot one step 
		 *
		 *        @return void
		 *
		 *        @public
		 */
		public void run() {
			// add the steering forces to the current velocity
			final PVector steer = this.steerMouse();
			// Mouse, cohesion and alignment are each a unit direction scaled by their factor (or
			// zero), so at the defaults they add at most 0.1 + 0.2 + 0.1 to the separation sum;
			// the order of these additions does not matter.
			steer.add(this.cohesion());
			steer.add(this.separation());
			steer.add(this.alignment());
			this.vel.add(steer);
			// Friction runs before speedLimit, so the cap is the last bound on vel; swapped, the
			// effective cap would become maxVelocity times frictionFactor.
			this.friction();
			this.speedLimit();
			// pos moves before bounce, so a step that leaves the sphere is pulled back onto it
			// within the same call, before draw reads the coordinates.
			this.pos.add(this.vel);
			this.bounce();
		}

		/**        get x coordinate 
		 *
		 *        @return float 
		 *
		 *        @public
		 */
		public float getX() {
			return this.pos.x;
		}

		/**        get y coordinate 
		 *
		 *        @return float 
		 *
		 *        @public
		 */
		public float getY() {
			return this.pos.y;
		}

		/**        get z coordinate 
		 *
		 *        @return float 
		 *
		 *        @public
		 */
		public float getZ() {
			return this.pos.z;
		}

		/**        set the weight of the steering toward the mouse 
		 *
		 *        @param _i new mouse factor
		 *
		 *        @public
		 */
		public void setMouseFactor(final float _i) {
			this.mouseFactor = _i;
		}

		/**
		 * draw compares this with the fader value each frame and calls the setter only on a
		 * difference; the other getters below serve the same check.
		 */
		public float getMouseFactor() {
			return this.mouseFactor;
		}

		/**        set the cohesion weight (cohesion is the dot tendency to stay together) 
		 *
		 *        @param _i new cohesion factor
		 *
		 *        @public
		 */
		public void setCohesionFactor(final float _i) {
			this.cohesionFactor = _i;
		}

		public float getCohesionFactor() {
			return this.cohesionFactor;
		}

		/**        set the alignment weight 
		 *
		 *        @param _i new alignment factor
		 *
		 *        @public
		 */
		public void setAlignFactor(final float _i) {
			this.alignFactor = _i;
		}

		public float getAlignFactor() {
			return this.alignFactor;
		}

		/**        set the separation weight (separation is the dot tendency to stay away from the other dots) 
		 *
		 *        @param _i new separation factor
		 *
		 *        @public
		 */
		public void setSeparationFactor(final float _i) {
			this.separationFactor = _i;
		}

		public float getSeparationFactor() {
			return this.separationFactor;
		}

		public void setMaxVelocity(final float _i) {
			this.maxVelocity = _i;
		}

		public float getMaxVelocity() {
			return this.maxVelocity;
		}

		public void setFrictionFactor(final float _i) {
			this.frictionFactor = _i;
		}

		public float getFrictionFactor() {
			return this.frictionFactor;
		}

		/*******************/
		/* Mouse Dots */
		/*******************/
		/**        set the mouse target position 
		 *
		 *        @param _m update current mouse position 
		 *
		 *        @public
		 */
		public void setMouse(final PVector _m) {
			// Stores the reference, not a copy; the sketch builds a new PVector for each dot, so
			// dots do not share a target object.
			this.mouse = _m;
		}

		/*******************/
		/* Bounce Dots */
		/*******************/
		/**        Bounce dot against the border 
		 *
		 *        @return void
		 *
		 *        @public
		 */
		public void bounce() {
			// Length of pos; only a dot that has left the sphere is changed.
			final float magPos = sqrt(sq(this.pos.x) + sq(this.pos.y) + sq(this.pos.z));
			if (magPos > this.maxRadius) {
				// theta is the angle in the xy-plane from +x and phi the angle from +z, so the
				// next three lines rebuild pos with the same direction but length maxRadius; e.g.
				// pos (0, 1.2, 0) becomes (0, 1, 0) for radius 1.
				final float tempTheta = atan2(this.pos.y, this.pos.x);
				final float tempPhi = acos(this.pos.z / magPos);
				this.pos.x = this.maxRadius * cos(tempTheta) * sin(tempPhi);
				this.pos.y = this.maxRadius * sin(tempTheta) * sin(tempPhi);
				this.pos.z = this.maxRadius * cos(tempPhi);
				// The velocity is split into length and angles the same way, and rebuilding it
				// with the factor -1 gives the same as -vel: the dot turns straight back whatever
				// angle it hit at. E.g. vel (0.05, 0, 0) gives theta2 0 and phi2 π/2, and comes
				// back as (-0.05, 0, 0).
				final float magVel = sqrt(sq(this.vel.x) + sq(this.vel.y) + sq(this.vel.z));
				final float tempTheta2 = atan2(this.vel.y, this.vel.x);
				final float tempPhi2 = atan2(sqrt(sq(this.vel.x) + sq(this.vel.y)), this.vel.z);
				this.vel.x = magVel * -1 * cos(tempTheta2) * sin(tempPhi2);
				this.vel.y = magVel * -1 * sin(tempTheta2) * sin(tempPhi2);
				this.vel.z = magVel * -1 * cos(tempPhi2);
			}
		}

		/*****************/
		/* Steer Dot */
		/*****************/
		/**        help dot to steer toward the mouse 
		 *
		 *        @return PVector pointing toward the mouse, scaled by the mouse factor 
		 *
		 *        @public
		 */
		public PVector steerMouse() {
			final PVector steer = PVector.sub(this.mouse, this.pos);
			// Normalising drops the distance, so far and near targets pull equally hard; when the
			// dot sits on the target the difference is zero, and since Processing's normalize
			// leaves a zero vector as is, nothing is added.
			steer.normalize();
			steer.mult(this.mouseFactor);
			return steer;
		}

		/*****************/
		/* Separation Dot */
		/*****************/
		/**        sum of the pushes away from every dot 
		 *
		 *        @return PVector computed to the tendency of the dot to stay away from the other dots 
		 *
		 *        @public
		 */
		public PVector separation() {
			// Sums over the whole flock, this dot included; its own difference is zero, so it adds
			// nothing.
			PVector push = new PVector(0, 0, 0);
			for (int i = 0; i < Dots.size(); i++) {
				final Dot otherDot = (Dot)Dots.get(i);
				final float distBetweenDots = PVector.dist(this.pos, otherDot.pos);
				// Unit direction from the other dot toward this one; two dots at the same point
				// get no push from each other.
				final PVector away = PVector.sub(this.pos, otherDot.pos);
				away.normalize();
				// Weight runs from 1 when two dots touch to 0 at maxRadius apart and turns
				// negative beyond, where the term pulls instead of pushing; with radius 1, dots
				// 0.25 apart give 0.75 and dots 1.5 apart give -0.5, each times separationFactor.
				final float factoredDistance = (this.maxRadius - distBetweenDots) / this.maxRadius;
				away.mult(factoredDistance * this.separationFactor);
				push.add(away);
			}
			return push;
		}

		/*****************/
		/* Cohesion Dot */
		/*****************/
		public PVector cohesion() {
			PVector groupCenter = new PVector();
			int numAffected = 0;
			// Centroid of every dot's position, this one included.
			for (int i = 0; i < Dots.size(); i++) {
				final Dot otherDot = (Dot)Dots.get(i);
				groupCenter.add(otherDot.pos);
				numAffected++;
			}
			// numAffected equals Dots.size(); run is called from draw's loop over Dots, so it is
			// at least 1 there.
			groupCenter.div(numAffected);
			// Unit direction toward the centroid times cohesionFactor; a lone dot is its own
			// centroid and gets zero force.
			final PVector temp_force = PVector.sub(groupCenter, this.pos);
			temp_force.normalize();
			temp_force.mult(this.cohesionFactor);
			return temp_force;
		}

		/******************/
		/* Alignment Dot */
		/******************/
		public PVector alignment() {
			PVector temp_force = new PVector();
			// Adds every dot's velocity, this one's too, into one shared heading.
			for (int i = 0; i < Dots.size(); i++) {
				final Dot otherDot = (Dot)Dots.get(i);
				temp_force.add(otherDot.vel);
			}
			// After normalising, the push has length alignFactor however many dots agree, or is
			// zero when the velocities cancel out.
			temp_force.normalize();
			temp_force.mult(this.alignFactor);
			return temp_force;
		}

		/*****************/
		/* Limit speed */
		/*****************/
		public void speedLimit() {
			// Rescales the whole vector rather than clipping each axis, so direction is kept; e.g.
			// vel (0.3, 0.4, 0) with cap 0.1 becomes (0.06, 0.08, 0).
			if (this.vel.mag() > this.maxVelocity) {
				this.vel.normalize();
				this.vel.mult(this.maxVelocity);
			}
		}

		/*************/
		/* friction */
		/*************/
		public void friction() {
			this.vel.mult(this.frictionFactor);
		}
	}

	/**        slider object 
	 */
	public class Fader {
		/**
		 * Drawn in the label column, left of the bar.
		 */
		private String label;
		// X & Y are the position of the fader
		private int X;
		private int Y;
		// state of usage
		private boolean active = true;
		// set display format (1.20 or 120)
		private boolean floatDisplay = true;
		// default mode
		private boolean defaultEnabled = false;
		// fader height & width
		private int faderWidth = 90;
		/**
		 * The widget is labelWidth + faderWidth + valueWidth wide and faderHeight + 2·border tall;
		 * the bar sits border pixels below Y in the middle column.
		 */
		private int faderHeight = 8;
		// label fields width
		private int labelWidth = 70;
		// value fields width
		private int valueWidth = 40;
		// border size
		private int border = 6;
		// range
		private float minimum = 0.0f;
		/**
		 * setMinimum and setMaximum refuse values that would make maximum ≤ minimum, so the
		 * divisions by (maximum - minimum) in draw and mousePressed never see zero.
		 */
		private float maximum = 1.0f;
		// default & fader value
		private float defaultValue = 0;
		/**
		 * Takes defaultValue's initial 0 because field initialisers run in declaration order.
		 */
		private float value = defaultValue;
		private PFont font;
		private int emptyColor;
		private int backgroundColor;
		private int foregroundColor;
		private int inactiveColor;
		// state of mouse clicks
		private boolean mouseP;

		/**
		 * Range starts at 0 to 1 with value 0; the sketch sets value and width after construction.
		 */
		Fader(final String _label, final int _X, final int _Y, final PFont _font) {
			super();
			this.emptyColor = color(22);
			this.backgroundColor = color(48);
			this.foregroundColor = color(190, 233, 255);
			this.inactiveColor = color(190, 233, 255, 80);
			this.label = _label;
			this.X = _X;
			this.Y = _Y;
			this.font = _font;
		}

		public void setActive(final boolean _b) {
			this.active = _b;
		}

		public boolean getActive() {
			return this.active;
		}

		public void setFloatDisplay(final boolean _b) {
			this.floatDisplay = _b;
			// Switching display mode also resets the range to 0–1 or 0–100 and the value to 0, so
			// call it before setValue, setMinimum or setMaximum.
			if (this.floatDisplay) {
				this.minimum = 0.0f;
				this.maximum = 1.0f;
				this.value = 0.0f;
			} else {
				this.minimum = 0.0f;
				this.maximum = 100.0f;
				this.value = 0.0f;
			}
		}

		public boolean getFloatDisplay() {
			return this.floatDisplay;
		}

		public void setDefaultEnabled(final boolean _b) {
			this.defaultEnabled = _b;
		}

		public boolean getDefaultEnabled() {
			return this.defaultEnabled;
		}

		public void setFaderWidth(final int _w) {
			this.faderWidth = _w;
		}

		public void setFaderHeight(final int _h) {
			this.faderHeight = _h;
		}

		public void setLabelWidth(final int _w) {
			this.labelWidth = _w;
		}

		public void setValueWidth(final int _w) {
			this.valueWidth = _w;
		}

		public void setBorder(final int _b) {
			this.border = _b;
		}

		public void setMinimum(final float _n) {
			// Only the bound is checked; the current value and default are not clamped again into
			// a narrowed range.
			if (_n < this.maximum) {
				this.minimum = _n;
			}
		}

		public float getMinimum() {
			return this.minimum;
		}

		public void setMaximum(final float _n) {
			if (_n > this.minimum) {
				this.maximum = _n;
			}
		}

		public float getMaximum() {
			return this.maximum;
		}

		public void setDefaultValue(final float _v) {
			// Clamped to the range current at call time.
			this.defaultValue = constrain(_v, this.minimum, this.maximum);
		}

		public float getDefaultValue() {
			return this.defaultValue;
		}

		public void setValue(final float _n) {
			// Clamping guards values from OSC; e.g. a cohesion message of 5 leaves the fader at
			// 1.0.
			this.value = constrain(_n, this.minimum, this.maximum);
		}

		public float getValue() {
			return this.value;
		}

		public void setEmptyColor(final int _c) {
			this.emptyColor = _c;
		}

		public void setBackgroundColor(final int _c) {
			this.backgroundColor = _c;
		}

		public void setForegroundColor(final int _c) {
			this.foregroundColor = _c;
		}

		public void setInactiveColor(final int _c) {
			this.inactiveColor = _c;
		}

		public void draw() {
			noStroke();
			fill(this.backgroundColor);
			// Outer panel first, then the empty track, then the filled part on top.
			rect(this.X, this.Y, this.labelWidth + this.faderWidth + this.valueWidth, this.faderHeight + this.border * 2);
			fill(this.emptyColor);
			rect(this.X + this.labelWidth, this.Y + this.border, this.faderWidth, this.faderHeight);
			if (this.active) {
				fill(this.foregroundColor);
			} else {
				fill(this.inactiveColor);
			}
			// Fill length is the value's fraction of the range; value 0.25 in 0–1 on a 130-pixel
			// bar fills 32.5 pixels.
			rect(this.X + this.labelWidth, this.Y + this.border, this.faderWidth * ((this.value - this.minimum) / (this.maximum - this.minimum)), this.faderHeight);
			textFont(this.font);
			textAlign(LEFT);
			text(this.label, this.X + this.border, this.Y + this.border + this.faderHeight);
			if (this.floatDisplay) {
				// Two decimals in float mode, e.g. 0.95 shows as 0.95; otherwise the integer part
				// padded to three digits, e.g. 42 shows as 042.
				text(nf(this.value, 1, 2), this.X + this.labelWidth + this.faderWidth + this.border, this.Y + this.border + this.faderHeight);
			} else {
				text(nf(PApplet.parseInt(this.value), 3), this.X + this.labelWidth + this.faderWidth + this.border, this.Y + this.border
								+ this.faderHeight);
			}
		}

		public boolean mousePressed(final int _x, final int _y) {
			boolean managed = false;
			// Hit area spans the label and bar columns, not the value column, and vertically only
			// the bar strip.
			if (this.active && _x >= this.X && _x <= this.X + this.labelWidth + this.faderWidth && _y >= this.Y + this.border && _y <= this.Y + this.border
							+ this.faderHeight) {
				if (_x >= this.X + this.labelWidth) {
					// x is inside the bar here, so no clamp is needed; X 270, labelWidth 70,
					// faderWidth 130 and a click at x 405 give (405 - 340) / 130 = 0.5 of the
					// range.
					this.value = ((_x - (this.X + this.labelWidth)) / PApplet.parseFloat(this.faderWidth)) * (this.maximum - this.minimum) + this.minimum;
					// Marks this fader as the one that follows later drags until mouseReleased.
					this.mouseP = true;
					managed = true;
				} else if (this.defaultEnabled) {
					this.value = this.defaultValue;
					managed = true;
				}
			}
			return managed;
		}

		public void mouseDragged(final int _x, final int _y) {
			if (this.mouseP) {
				// The offset is pinned to the bar, so dragging past either end holds the value at
				// minimum or maximum.
				this.value = (constrain(_x - (this.X + this.labelWidth), 0, this.faderWidth) / PApplet.parseFloat(this.faderWidth)) * (this.maximum - this.minimum)
								+ this.minimum;
			}
		}

		public void mouseReleased() {
			this.mouseP = false;
		}
	}

	/**        dashBoard object 
	 */
	public class Ortographic {
		// position ("_" - means that the method or field is internal to the library)
		private int _X;
		private int _Y;
		// window width
		private int _width;

		// draw 3D projections (window switches to a slot for the menu)
		private boolean _draw3D;
		// colors
		private int _backgroundColor;
		/**
		 * Fill for the view square under the mouse, chosen in _draw by _activeZone.
		 */
		private int _activeColor;
		private int _sphereColor;
		private int _lineColor;
		// style properties
		private boolean _stroke;
		private int _strokeColor;
		private int _strokeWeight;
		private boolean _fill;
		private int _fillColor;
		private boolean _3D;
		// drawing config
		private int _ellipsePrecision;
		/**
		 * One sampled ellipse costs _ellipsePrecision line elements and one curve
		 * _bezierPrecision, each taking a stack entry.
		 */
		private int _bezierPrecision;

		// *** PRIMITIVE ELEMENT STACK ***
		// data
		private float[][] _elementData;
		// style properties
		private boolean[] _elementStroke;
		/**
		 * Every array in this stack has one entry per queued primitive at the same index; _line
		 * and _ellipse append to all of them together, and _draw empties them all.
		 */
		private int[] _elementStrokeColor;
		private int[] _elementStrokeWeight;
		private boolean[] _elementFill;
		private int[] _elementFillColor;
		private boolean[] _element3D;
		// order (sorted for better display)
		private int[] _elementOrderX;
		/**
		 * The order arrays list element indices sorted by the first point's x, y or z; views draw
		 * in that order, so elements with larger values along the sort axis are drawn later and
		 * land on top.
		 */
		private int[] _elementOrderY;
		private int[] _elementOrderZ;

		/**
		 * Lays out three square views of side width from (X, Y): top-left, bottom-left and
		 * top-right, leaving the bottom-right square for the 3D corner view; the sphere's
		 * on-screen radius is half the width.
		 */
		Ortographic(final int X, final int Y, final int width) {
			super();
			// default colors
			this._backgroundColor = color(48);
			this._activeColor = color(96);
			this._sphereColor = color(22);
			this._lineColor = color(0);
			this._stroke = true;
			this._strokeColor = color(255);
			this._strokeWeight = 1;
			this._fill = false;
			this._fillColor = color(255);
			this._3D = true;
			this._ellipsePrecision = 40;
			this._bezierPrecision = 20;
			// Handle circle radius in sphere units, used by the two handle methods.
			this._bezierHandleRad = 0.025f;
			this._activeZone = -1;
			this._X = X;
			this._Y = Y;
			this._width = width;
			this._isSphere = false;
			// Integer division: a width of 250 gives a radius of 125 pixels, and an odd width
			// loses half a pixel.
			this._radius = this._width / 2;
			this._draw3D = true;

			// create primitive element stack
			this._elementType = new int[0];
			this._elementData = new float[0][0];
			this._elementStroke = new boolean[0];
			this._elementStrokeColor = new int[0];
			this._elementStrokeWeight = new int[0];
			this._elementFill = new boolean[0];
			this._elementFillColor = new int[0];
			this._element3D = new boolean[0];
			this._elementOrderX = new int[0];
			this._elementOrderY = new int[0];
			this._elementOrderZ = new int[0];
		}

		// *** DASHBOARD METHODS ***
		// should we be able to set position and width separately from the constructor?
		public int getX() {
			return this._X;
		}

		public void setX(final int X) {
			this._X = X;
		}

		public int getY() {
			return this._Y;
		}

		public void setY(final int Y) {
			this._Y = Y;
		}

		public int getWidth() {
			return this._width;
		}

		public void setWidth(final int width) {
			// Keeps the radius in step with the width, since _draw and the sketch's mouse mapping
			// use both.
			this._width = width;
			this._radius = this._width / 2;
		}

		// should not this go in a constructor?
		public void isSphere(final boolean isS) {
			this._isSphere = isS;
		}

		public void draw3D(final boolean draw3D) {
			this._draw3D = draw3D;
		}

		public int getRadius() {
			return this._radius;
		}

		public void setActiveColor(final int col) {
			this._activeColor = color(col);
		}

		public void setActiveColor(final int col, final int alpha) {
			this._activeColor = color(col, alpha);
		}

		public void setActiveColor(final int col1, final int col2, final int col3) {
			this._activeColor = color(col1, col2, col3);
		}

		public void setActiveColor(final int col1, final int col2, final int col3, final int alpha) {
			this._activeColor = color(col1, col2, col3, alpha);
		}

		public void setBackgroundColor(final int col) {
			this._backgroundColor = color(col);
		}

		public void setBackgroundColor(final int col, final int alpha) {
			this._backgroundColor = color(col, alpha);
		}

		public void setBackgroundColor(final int col1, final int col2, final int col3) {
			this._backgroundColor = color(col1, col2, col3);
		}

		public void setBackgroundColor(final int col1, final int col2, final int col3, final int alpha) {
			this._backgroundColor = color(col1, col2, col3, alpha);
		}

		public void setSphereColor(final int col) {
			this._sphereColor = color(col);
		}

		public void setSphereColor(final int col, final int alpha) {
			this._sphereColor = color(col, alpha);
		}

		public void setSphereColor(final int col1, final int col2, final int col3) {
			this._sphereColor = color(col1, col2, col3);
		}

		public void setSphereColor(final int col1, final int col2, final int col3, final int alpha) {
			this._sphereColor = color(col1, col2, col3, alpha);
		}

		public void setLineColor(final int col) {
			this._lineColor = color(col, col, col, 255);
		}

		public void setLineColor(final int col, final int alpha) {
			this._lineColor = color(col, alpha);
		}

		public void setLineColor(final int col1, final int col2, final int col3) {
			this._lineColor = color(col1, col2, col3, 255);
		}

		public void setLineColor(final int col1, final int col2, final int col3, final int alpha) {
			this._lineColor = color(col1, col2, col3, alpha);
		}

		public void setEllipsePrecision(final int n) {
			this._ellipsePrecision = n;
		}

		public void setBezierPrecision(final int n) {
			this._bezierPrecision = n;
		}

		/**
		 * These pen setters set the current style that each later queued element copies, like
		 * Processing's own stroke and fill; elements already queued keep their style.
		 */
		public void _noStroke() {
			this._stroke = false;
		}

		public void _stroke(final int col) {
			this._stroke = true;
			this._strokeColor = color(col);
		}

		public void _stroke(final int col, final int alpha) {
			this._stroke = true;
			this._strokeColor = color(col, alpha);
		}

		public void _stroke(final int col1, final int col2, final int col3) {
			this._stroke = true;
			this._strokeColor = color(col1, col2, col3);
		}

		public void _stroke(final int col1, final int col2, final int col3, final int alpha) {
			this._stroke = true;
			this._strokeColor = color(col1, col2, col3, alpha);
		}

		public void _strokeWeight(final int w) {
			this._strokeWeight = w;
		}

		public void _noFill() {
			this._fill = false;
		}

		public void _fill(final int col) {
			this._fill = true;
			this._fillColor = color(col);
		}

		public void _fill(final int col, final int alpha) {
			this._fill = true;
			this._fillColor = color(col, alpha);
		}

		public void _fill(final int col1, final int col2, final int col3) {
			this._fill = true;
			this._fillColor = color(col1, col2, col3);
		}

		public void _fill(final int col1, final int col2, final int col3, final int alpha) {
			this._fill = true;
			this._fillColor = color(col1, col2, col3, alpha);
		}

		/**
		 * Chooses whether elements queued from now on also appear in the 3D view.
		 */
		public void _3D(final boolean b) {
			this._3D = b;
		}

		public void setActiveZone(final int z) {
			this._activeZone = z;
		}

		public int getActiveZone() {
			return this._activeZone;
		}

		// *** ELEMENT METHODS ***
		public void _line(final float x1, final float y1, final float z1, final float x2, final float y2, final float z2) {
			float[] P1, P2;
			P1 = new float[3];
			P2 = new float[3];
			P1[0] = x1;
			P1[1] = y1;
			P1[2] = z1;
			P2[0] = x2;
			P2[1] = y2;
			P2[2] = z2;
			this._line(P1, P2);
		} // _line

		public void _line(final float[] P1, final float[] P2) {
			// insert element data in stack
			this._elementType = append(this._elementType, 0); // 0 - line
			// Line data is [x1, y1, z1, x2, y2, z2] in sphere units; _draw multiplies it by the
			// pixel radius.
			this._elementData = (float[][]) append(this._elementData, concat(P1, P2));
			// Style values are copied now, so later pen changes do not affect this element.
			this._elementStroke = (boolean[]) append(this._elementStroke, this._stroke);
			this._elementStrokeColor = append(this._elementStrokeColor, this._strokeColor);
			this._elementStrokeWeight = append(this._elementStrokeWeight, this._strokeWeight);
			this._elementFill = (boolean[]) append(this._elementFill, this._fill);
			this._elementFillColor = append(this._elementFillColor, this._fillColor);
			this._element3D = (boolean[]) append(this._element3D, this._3D);

			// insert element data in stack in x depth order
			boolean done = false;
			// Insertion step: finds the first listed element whose x is strictly greater than the
			// new one's and splices the new index before it, so equal values keep queue order; x
			// order 0.1, 0.5 plus a new 0.3 gives 0.1, 0.3, 0.5. This x order drives the y-z view.
			// Each insert scans the list, so a frame costs time quadratic in the element count.
			for (int i = 0; i < this._elementOrderX.length; i++) {
				if (this._elementData[this._elementOrderX[i]][0] > this._elementData[this._elementType.length - 1][0]) {
					// The new element's index is the last one, length - 1 of the type array
					// appended above.
					this._elementOrderX = splice(this._elementOrderX, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			// No larger entry found, so the new element goes last.
			if (!done) {
				this._elementOrderX = append(this._elementOrderX, this._elementType.length - 1);
			}

			// insert element data in stack in y depth order
			done = false;
			// Same insertion by y; this order drives both the x-z view and the 3D view.
			for (int i = 0; i < this._elementOrderY.length; i++) {
				if (this._elementData[this._elementOrderY[i]][1] > this._elementData[this._elementType.length - 1][1]) {
					this._elementOrderY = splice(this._elementOrderY, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			if (!done) {
				this._elementOrderY = append(this._elementOrderY, this._elementType.length - 1);
			}

			// insert element data in stack in z depth order
			done = false;
			// Same insertion by z, for the x-y view.
			for (int i = 0; i < this._elementOrderZ.length; i++) {
				if (this._elementData[this._elementOrderZ[i]][2] > this._elementData[this._elementType.length - 1][2]) {
					this._elementOrderZ = splice(this._elementOrderZ, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			if (!done) {
				this._elementOrderZ = append(this._elementOrderZ, this._elementType.length - 1);
			}
		} // _line

		public void _ellipse(final float X, final float Y, final float Z, final float a, final float b) {
			float[] P;
			P = new float[3];
			P[0] = X;
			P[1] = Y;
			P[2] = Z;
			this._ellipse(P, a, b);
		} // _ellipse

		public void _ellipse(final float[] P, final float a, final float b) {
			// insert element data in stack
			this._elementType = append(this._elementType, 1); // 1 - ellipse
			// Ellipse data is [x, y, z, a, b]: centre plus two radii, which _draw doubles into
			// diameters; the depth ordering below matches _line.
			this._elementData = (float[][]) append(this._elementData, append(append(P, a), b));
			this._elementStroke = (boolean[]) append(this._elementStroke, this._stroke);
			this._elementStrokeColor = append(this._elementStrokeColor, this._strokeColor);
			this._elementStrokeWeight = append(this._elementStrokeWeight, this._strokeWeight);
			this._elementFill = (boolean[]) append(this._elementFill, this._fill);
			this._elementFillColor = append(this._elementFillColor, this._fillColor);
			this._element3D = (boolean[]) append(this._element3D, this._3D);

			// insert element data in stack in x depth order
			boolean done = false;
			for (int i = 0; i < this._elementOrderX.length; i++) {
				if (this._elementData[this._elementOrderX[i]][0] > this._elementData[this._elementType.length - 1][0]) {
					this._elementOrderX = splice(this._elementOrderX, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			if (!done) {
				this._elementOrderX = append(this._elementOrderX, this._elementType.length - 1);
			}

			// insert element data in stack in y depth order
			done = false;
			for (int i = 0; i < this._elementOrderY.length; i++) {
				if (this._elementData[this._elementOrderY[i]][1] > this._elementData[this._elementType.length - 1][1]) {
					this._elementOrderY = splice(this._elementOrderY, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			if (!done) {
				this._elementOrderY = append(this._elementOrderY, this._elementType.length - 1);
			}

			// insert element data in stack in z depth order
			done = false;
			for (int i = 0; i < this._elementOrderZ.length; i++) {
				if (this._elementData[this._elementOrderZ[i]][2] > this._elementData[this._elementType.length - 1][2]) {
					this._elementOrderZ = splice(this._elementOrderZ, this._elementType.length - 1, i);
					done = true;
					break;
				}
			}
			if (!done) {
				this._elementOrderZ = append(this._elementOrderZ, this._elementType.length - 1);
			}
		} // _ellipse

		/**
		 * Approximates a turned ellipse with _ellipsePrecision straight lines; X1, Y1 and Z1 are
		 * angles passed to _ellipseLerp, not a point.
		 */
		public void _ellipse(final float cX, final float cY, final float cZ, final float a, final float b, final float X1, final float Y1, final float Z1) {
			float[][] P = new float[this._ellipsePrecision + 1][3];
			// Parameter step, 2π/40 ≈ 0.157 at precision 40; the last sample is at t = 2π, the
			// same point as t = 0, so the outline closes.
			final float dt = PI * 2 / this._ellipsePrecision;
			P[0] = this._ellipseLerp(cX, cY, cZ, a, b, X1, Y1, Z1, 0);
			for (int i = 1; i <= this._ellipsePrecision; i++) {
				P[i] = this._ellipseLerp(cX, cY, cZ, a, b, X1, Y1, Z1, dt * i);
				// draw connecting line
				this._line(P[i - 1], P[i]);
			}
		} // _ellipse

		/**
		 * With all three angles 0 this gives (cX + a·cos t, cY + b·sin t, cZ), a circle in the
		 * xy-plane; X1 = π/2 moves it into the xz-plane, Y1 = π/2 into the yz-plane, and Z1 turns
		 * it about z. X1 = π/2 with Z1 = π/4 gives (0.707·a·cos t, 0.707·a·cos t, b·sin t), a
		 * vertical circle along the x = y diagonal.
		 */
		public float[] _ellipseLerp(final float cX, final float cY, final float cZ, final float a, final float b, final float X1, final float Y1, final float Z1,
						final float t) {
			final float[] P = new float[3];
			P[0] = cX + a * cos(t) * cos(Y1) * cos(Z1) - b * sin(t) * cos(X1) * sin(Z1);
			P[1] = cY + b * sin(t) * cos(X1) * cos(Z1) + a * cos(t) * cos(Y1) * sin(Z1);
			P[2] = cZ + b * sin(t) * sin(X1) + a * cos(t) * sin(Y1);
			return P;
		} // _ellipseLerp

		/**
		 * Queues a small circle of radius r at parameter t on the ellipse and returns that point.
		 */
		public float[] _ellipsePoint(final float cX, final float cY, final float cZ, final float a, final float b, final float X1, final float Y1, final float Z1,
						final float t, final float r) {
			// draw integrated point
			final float[] P = this._ellipseLerp(cX, cY, cZ, a, b, X1, Y1, Z1, t);
			this._ellipse(P, r, r);
			return P;
		} // _ellipsePoint

		public void _bezier(final float X1, final float Y1, final float Z1, final float X2, final float Y2, final float Z2, final float X3, final float Y3,
						final float Z3, final float X4, final float Y4, final float Z4) {
			float[] P1, P2, P3, P4;
			P1 = new float[3];
			P2 = new float[3];
			P3 = new float[3];
			P4 = new float[3];
			P1[0] = X1;
			P1[1] = Y1;
			P1[2] = Z1;
			P2[0] = X2;
			P2[1] = Y2;
			P2[2] = Z2;
			P3[0] = X3;
			P3[1] = Y3;
			P3[2] = Z3;
			P4[0] = X4;
			P4[1] = Y4;
			P4[2] = Z4;
			this._bezier(P1, P2, P3, P4);
		} // _bezier

		/**
		 * Samples the curve at t = i/precision from 0 to 1 and queues a line between neighbouring
		 * samples; precision 20 gives 20 lines.
		 */
		public void _bezier(final float[] P1, final float[] P2, final float[] P3, final float[] P4) {
			// calculate bezier points
			float[][] P = new float[this._bezierPrecision + 1][3];
			P[0] = this._bezierLerp(P1, P2, P3, P4, 0);
			for (int i = 1; i <= this._bezierPrecision; i++) {
				P[i] = this._bezierLerp(P1, P2, P3, P4, i / PApplet.parseFloat(this._bezierPrecision));
				// draw connecting line
				this._line(P[i - 1], P[i]);
			}
		} // _bezier

		/**
		 * Per-axis interpolation: t 0 gives P1 and t 1 gives P2.
		 */
		public float[] _lerp(final float[] P1, final float[] P2, final float t) {
			final float[] P = new float[3];
			P[0] = P1[0] + (P2[0] - P1[0]) * t;
			P[1] = P1[1] + (P2[1] - P1[1]) * t;
			P[2] = P1[2] + (P2[2] - P1[2]) * t;
			return P;
		} // _lerp

		/**
		 * De Casteljau's construction: three lerps between the control points, two between those,
		 * one between the last pair; control x values 0, 1, 2, 3 at t 0.5 give 0.5, 1.5, 2.5, then
		 * 1, 2, then 1.5.
		 */
		public float[] _bezierLerp(final float[] P1, final float[] P2, final float[] P3, final float[] P4, final float t) {
			float[] Q1, Q2, Q3;
			Q1 = this._lerp(P1, P2, t);
			Q2 = this._lerp(P2, P3, t);
			Q3 = this._lerp(P3, P4, t);
			Q1 = this._lerp(Q1, Q2, t);
			Q2 = this._lerp(Q2, Q3, t);
			return this._lerp(Q1, Q2, t);
		} // _bezierLerp

		public float[] _bezierPoint(final float X1, final float Y1, final float Z1, final float X2, final float Y2, final float Z2, final float X3, final float Y3,
						final float Z3, final float X4, final float Y4, final float Z4, final float t, final float r) {
			float[] P1, P2, P3, P4;
			P1 = new float[3];
			P2 = new float[3];
			P3 = new float[3];
			P4 = new float[3];
			P1[0] = X1;
			P1[1] = Y1;
			P1[2] = Z1;
			P2[0] = X2;
			P2[1] = Y2;
			P2[2] = Z2;
			P3[0] = X3;
			P3[1] = Y3;
			P3[2] = Z3;
			P4[0] = X4;
			P4[1] = Y4;
			P4[2] = Z4;
			return this._bezierPoint(P1, P2, P3, P4, t, r);
		} // _bezierPoint

		/**
		 * Queues a circle of radius r at parameter t on the curve and returns the point.
		 */
		public float[] _bezierPoint(final float[] P1, final float[] P2, final float[] P3, final float[] P4, final float t, final float r) {
			// draw integrated point
			final float[] P = this._bezierLerp(P1, P2, P3, P4, t);
			this._ellipse(P, r, r);
			return P;
		} // _bezierPoint

		public void _bezierLeftHandle(final float X1, final float Y1, final float Z1, final float X2, final float Y2, final float Z2) {
			float[] P1, P2;
			P1 = new float[3];
			P2 = new float[3];
			P1[0] = X1;
			P1[1] = Y1;
			P1[2] = Z1;
			P2[0] = X2;
			P2[1] = Y2;
			P2[2] = Z2;
			this._bezierLeftHandle(P1, P2);
		} // _bezierLeftHandle

		/**
		 * Queues the handle line with its circle on the second point; _bezierRightHandle puts the
		 * circle on the first point instead.
		 */
		public void _bezierLeftHandle(final float[] P1, final float[] P2) {
			// draw connecting line
			this._line(P1, P2);
			// draw endpoint ellipse
			this._ellipse(P2, this._bezierHandleRad, this._bezierHandleRad);
		} // _bezierLeftHandle

		public void _bezierRightHandle(final float X1, final float Y1, final float Z1, final float X2, final float Y2, final float Z2) {
			float[] P1, P2;
			P1 = new float[3];
			P2 = new float[3];
			P1[0] = X1;
			P1[1] = Y1;
			P1[2] = Z1;
			P2[0] = X2;
			P2[1] = Y2;
			P2[2] = Z2;
			this._bezierRightHandle(P1, P2);
		} // _bezierRightHandle

		public void _bezierRightHandle(final float[] P1, final float[] P2) {
			// draw connecting line
			this._line(P1, P2);
			// draw endpoint ellipse
			this._ellipse(P1, this._bezierHandleRad, this._bezierHandleRad);
		} // _bezierRightHandle

		// *** RENDER METHOD ***
		public void _draw() {
			// Three view squares: top-left is zone 0, bottom-left zone 1, top-right zone 2, each
			// lit with _activeColor while the mouse is over it.
			noStroke();
			if (this._activeZone == 0) {
				fill(this._activeColor);
			} else {
				fill(this._backgroundColor);
			}
			rect(this._X, this._Y, this._width, this._width);
			if (this._activeZone == 1) {
				fill(this._activeColor);
			} else {
				fill(this._backgroundColor);
			}
			rect(this._X, this._Y + this._width, this._width, this._width);
			if (this._activeZone == 2) {
				fill(this._activeColor);
			} else {
				fill(this._backgroundColor);
			}
			rect(this._X + this._width, this._Y, this._width, this._width);

			noFill();
			strokeWeight(1);
			stroke(this._lineColor);
			// Divider lines between the views, in _lineColor.
			line(this._X, this._Y + this._width, this._X + this._width, this._Y + this._width);
			line(this._X + this._width, this._Y, this._X + this._width, this._Y + this._width);

			// draw sphere
			if (this._isSphere) {
				// Disc of the sphere's outline in each flat view, under the elements.
				noStroke();
				fill(this._sphereColor);
				ellipse(this._X + this._radius, this._Y + this._radius, this._radius * 2, this._radius * 2);
				ellipse(this._X + this._radius, this._Y + this._width + this._radius, this._radius * 2, this._radius * 2);
				ellipse(this._X + this._width + this._radius, this._Y + this._radius, this._radius * 2, this._radius * 2);
			}

			// draw 3D view background
			if (this._draw3D) {
				// Corner-room background for the 3D view in the bottom-right square: a half-size
				// back wall, a floor and a right wall, lit to match zones 0, 1 and 2; it is
				// skipped while the menu uses that square.
				pushMatrix();
				translate(this._X + this._width + this._radius, this._Y + this._width + this._radius);

				stroke(22);
				if (this._activeZone == 0) {
					fill(this._activeColor);
				} else {
					fill(this._backgroundColor);
				}
				beginShape();
				vertex(this._radius * -0.5f, this._radius * -0.5f);
				vertex(this._radius * 0.5f, this._radius * -0.5f);
				vertex(this._radius * 0.5f, this._radius * 0.5f);
				vertex(this._radius * -0.5f, this._radius * 0.5f);
				endShape(CLOSE);

				if (this._activeZone == 1) {
					fill(this._activeColor);
				} else {
					fill(this._backgroundColor);
				}
				beginShape();
				vertex(-1 * this._radius, this._radius);
				vertex(this._radius, this._radius);
				vertex(this._radius * 0.5f, this._radius * 0.5f);
				vertex(this._radius * -0.5f, this._radius * 0.5f);
				endShape(CLOSE);

				if (this._activeZone == 2) {
					fill(this._activeColor);
				} else {
					fill(this._backgroundColor);
				}
				beginShape();
				vertex(this._radius * 0.5f, this._radius * -0.5f);
				vertex(this._radius * 0.5f, this._radius * 0.5f);
				vertex(this._radius, this._radius);
				vertex(this._radius, -1 * this._radius);
				endShape(CLOSE);

				popMatrix();
			}
			noFill();

			pushMatrix();
			// Top-right view (zone 2) looks along x, plotting y to the right and z upward, negated
			// because screen y grows downward, in x order.
			translate(this._X + this._width + this._radius, this._Y + this._radius);
			// Each element sets its own stroke and fill before it is drawn.
			for (int i = 0; i < this._elementOrderX.length; i++) {
				if (this._elementStroke[this._elementOrderX[i]]) {
					stroke(this._elementStrokeColor[this._elementOrderX[i]]);
					strokeWeight(this._elementStrokeWeight[this._elementOrderX[i]]);
				} else {
					noStroke();
				}
				if (this._elementFill[this._elementOrderX[i]]) {
					fill(this._elementFillColor[this._elementOrderX[i]]);
				} else {
					noFill();
				}
				switch (this._elementType[this._elementOrderX[i]]) {
					case 0: // line
						// Indices 1, 2 and 4, 5 are the two endpoints' y and z.
						line(this._elementData[this._elementOrderX[i]][1] * this._radius, -1 * this._elementData[this._elementOrderX[i]][2] * this._radius,
										this._elementData[this._elementOrderX[i]][4] * this._radius, -1 * this._elementData[this._elementOrderX[i]][5] * this._radius);
						break;
					case 1: // ellipse
						// The ellipse is drawn axis-aligned from its centre's y and z, so a dot's
						// circle looks the same in every view.
						ellipse(this._elementData[this._elementOrderX[i]][1] * this._radius, -1 * this._elementData[this._elementOrderX[i]][2] * this._radius,
										this._elementData[this._elementOrderX[i]][3] * 2 * this._radius, this._elementData[this._elementOrderX[i]][4] * 2 * this._radius);
						break;
				}
			}
			popMatrix();

			pushMatrix();
			// Top-left view (zone 0): x to the right and z upward, in y order.
			translate(this._X + this._radius, this._Y + this._radius);
			for (int i = 0; i < this._elementOrderY.length; i++) {
				if (this._elementStroke[this._elementOrderY[i]]) {
					stroke(this._elementStrokeColor[this._elementOrderY[i]]);
					strokeWeight(this._elementStrokeWeight[this._elementOrderY[i]]);
				} else {
					noStroke();
				}
				if (this._elementFill[this._elementOrderY[i]]) {
					fill(this._elementFillColor[this._elementOrderY[i]]);
				} else {
					noFill();
				}
				switch (this._elementType[this._elementOrderY[i]]) {
					case 0: // line
						line(this._elementData[this._elementOrderY[i]][0] * this._radius, -1 * this._elementData[this._elementOrderY[i]][2] * this._radius,
										this._elementData[this._elementOrderY[i]][3] * this._radius, -1 * this._elementData[this._elementOrderY[i]][5] * this._radius);
						break;
					case 1: // ellipse
						ellipse(this._elementData[this._elementOrderY[i]][0] * this._radius, -1 * this._elementData[this._elementOrderY[i]][2] * this._radius,
										this._elementData[this._elementOrderY[i]][3] * 2 * this._radius, this._elementData[this._elementOrderY[i]][4] * 2 * this._radius);
						break;
				}
			}
			popMatrix();

			pushMatrix();
			// Bottom-left view (zone 1): x to the right and y downward, not negated, in z order.
			translate(this._X + this._radius, this._Y + this._width + this._radius);
			for (int i = 0; i < this._elementOrderZ.length; i++) {
				if (this._elementStroke[this._elementOrderZ[i]]) {
					stroke(this._elementStrokeColor[this._elementOrderZ[i]]);
					strokeWeight(this._elementStrokeWeight[this._elementOrderZ[i]]);
				} else {
					noStroke();
				}
				if (this._elementFill[this._elementOrderZ[i]]) {
					fill(this._elementFillColor[this._elementOrderZ[i]]);
				} else {
					noFill();
				}
				switch (this._elementType[this._elementOrderZ[i]]) {
					case 0: // line
						line(this._elementData[this._elementOrderZ[i]][0] * this._radius, this._elementData[this._elementOrderZ[i]][1] * this._radius,
										this._elementData[this._elementOrderZ[i]][3] * this._radius, this._elementData[this._elementOrderZ[i]][4] * this._radius);
						break;
					case 1: // ellipse
						ellipse(this._elementData[this._elementOrderZ[i]][0] * this._radius, this._elementData[this._elementOrderZ[i]][1] * this._radius,
										this._elementData[this._elementOrderZ[i]][3] * 2 * this._radius, this._elementData[this._elementOrderZ[i]][4] * 2 * this._radius);
						break;
				}
			}
			popMatrix();

			//draw 3D
			if (this._draw3D) {
				// The 3D view reuses the y order of the top-left view.
				pushMatrix();
				translate(this._X + this._width + this._radius, this._Y + this._width + this._radius);
				for (int i = 0; i < this._elementOrderY.length; i++) {
					// Elements queued with _3D off are left out here.
					if (this._element3D[this._elementOrderY[i]]) {
						if (this._elementStroke[this._elementOrderY[i]]) {
							stroke(this._elementStrokeColor[this._elementOrderY[i]]);
							strokeWeight(this._elementStrokeWeight[this._elementOrderY[i]]);
						} else {
							noStroke();
						}
						if (this._elementFill[this._elementOrderY[i]]) {
							fill(this._elementFillColor[this._elementOrderY[i]]);
						} else {
							noFill();
						}
						switch (this._elementType[this._elementOrderY[i]]) {
							case 0: // line
								// Perspective scale (y + 3) / 4 maps y from -1..1 onto 0.5..1, so
								// points with low y shrink toward the centre like the half-size
								// back wall; y = 0 gives 0.75.
								float seg1Scale = (this._elementData[this._elementOrderY[i]][1] + 1 + 2) / 4;
								float seg2Scale = (this._elementData[this._elementOrderY[i]][4] + 1 + 2) / 4;
								// Line width follows the mean of both endpoint scales.
								strokeWeight(this._elementStrokeWeight[this._elementOrderY[i]] * ((seg1Scale + seg2Scale) / 2));
								line(this._elementData[this._elementOrderY[i]][0] * seg1Scale * this._radius,
												-1 * this._elementData[this._elementOrderY[i]][2] * seg1Scale * this._radius, this._elementData[this._elementOrderY[i]][3] * seg2Scale
																* this._radius, -1 * this._elementData[this._elementOrderY[i]][5] * seg2Scale * this._radius);
								break;
							case 1: // ellipse
								// An ellipse uses the scale of its centre for position, size and
								// line width.
								float ellipseScale = (this._elementData[this._elementOrderY[i]][1] + 1 + 2) / 4;
								strokeWeight(this._elementStrokeWeight[this._elementOrderY[i]] * ellipseScale);
								ellipse(this._elementData[this._elementOrderY[i]][0] * ellipseScale * this._radius,
												-1 * this._elementData[this._elementOrderY[i]][2] * ellipseScale * this._radius,
												this._elementData[this._elementOrderY[i]][3] * ellipseScale * 2 * this._radius,
												this._elementData[this._elementOrderY[i]][4] * ellipseScale * 2 * this._radius);
								break;
						}
					}
				}
				popMatrix();
			}

			// *** RESET ELEMENT ARRAYS FOR NEXT DRAW LOOP ***
			this._elementType = new int[0];
			// Everything queued this frame is dropped after drawing, so callers must queue again
			// every frame; elements queued after _draw show on the next frame.
			this._elementData = new float[0][0];
			this._elementStroke = new boolean[0];
			this._elementStrokeColor = new int[0];
			this._elementStrokeWeight = new int[0];
			this._elementFill = new boolean[0];
			this._elementFillColor = new int[0];
			this._element3D = new boolean[0];
			this._elementOrderX = new int[0];
			this._elementOrderY = new int[0];
			this._elementOrderZ = new int[0];
		} // _draw

		/**        Get mouse position in graph coordinates 
		 *
		 *        @param _x mouse position in X 
		 *        @param _y mouse position in Y 
		 *
		 *        @return int with view position
		 *
		 *        @public
		 */
		public int mousePosition(final int _x, final int _y) {
			int tmpMzone = -1;
			// Cell of a 2×2 grid of width-sized squares; floor keeps points left of or above the
			// grid negative. With X 10 and width 250, x 300 gives floor(1.16) = 1 and y 100 gives
			// floor(0.36) = 0, so zone 2.
			final int ox = floor((_x - this._X) / PApplet.parseFloat(this._width));
			final int oy = floor((_y - this._Y) / PApplet.parseFloat(this._width));
			if (ox == 0 && oy == 0) {
				tmpMzone = 0;
			} else if (ox == 0 && oy == 1) {
				tmpMzone = 1;
			} else if (ox == 1 && oy == 0) {
				tmpMzone = 2;
			} else if (ox == 1 && oy == 1) {
				tmpMzone = 3;
			}
			// Zone 3 is the bottom-right square; any point outside the grid gives -1.
			return tmpMzone;
		}

		// window radius
		private int _radius;
		// draw the sphere background
		private boolean _isSphere;

		// zone under the mouse
		private int _activeZone;
		// radius of curve handles
		private float _bezierHandleRad;

		// element types (0 - line, 1 - ellipse)
		private int[] _elementType;

	}

	/**        Text box object 
	 */
	public class Text {
		/**
		 * Single-line entry. value holds the committed text. editingValue holds the text being
		 * typed, plus a trailing '|' while the blinking cursor is shown. Every commit
		 * strips that cursor first.
		 */
		private String label;
		// X & Y are the position of the text box
		private int X;
		private int Y;
		// state of usage
		private boolean active = true;
		// text entry width
		private int textWidth = 123;
		/**
		 * The entry box is textWidth by textHeight, right of a labelWidth label column, with
		 * border around it.
		 */
		private int textHeight = 16;
		// label fields width
		private int labelWidth = 70;
		// border size
		private int border = 7;
		// actual  string
		private String value = "";
		/**
		 * The sketch reads only value; editingValue reaches it on Enter or a click elsewhere.
		 */
		private String editingValue = "";
		private PFont font;
		private int emptyColor;
		private int backgroundColor;
		private int foregroundColor;
		private int inactiveColor;
		// state of mouse clicks. editing = string is being changed
		private boolean editing;

		// flash time
		private int flashTime = 500;
		/**
		 * millis() at the last blink change; with flashTime 500 the cursor shows for about half a
		 * second and hides for about half a second, checked once per frame.
		 */
		private long lastFlash;
		/**
		 * Whether the blinking cursor is in its visible phase.
		 */
		private boolean show;

		Text(final String _label, final int _X, final int _Y, final PFont _font) {
			super();
			this.emptyColor = color(22);
			this.backgroundColor = color(48);
			this.foregroundColor = color(190, 233, 255);
			this.inactiveColor = color(190, 233, 255, 80);

			this.label = _label;
			this.X = _X;
			this.Y = _Y;
			this.font = _font;
		}

		public void setActive(final boolean _b) {
			this.active = _b;
		}

		public boolean getActive() {
			return this.active;
		}

		public void setEditing(final boolean _b) {
			this.editing = _b;
		}

		public boolean getEditing() {
			return this.editing;
		}

		public void setTextWidth(final int _w) {
			this.textWidth = _w;
		}

		public void setTextHeight(final int _h) {
			this.textHeight = _h;
		}

		public void setLabelWidth(final int _w) {
			this.labelWidth = _w;
		}

		public void setBorder(final int _b) {
			this.border = _b;
		}

		public void setValue(final String _s) {
			this.value = _s;
			// Starts the edit buffer from the new text, so a later edit does not bring back older
			// text.
			this.editingValue = this.value;
		}

		public String getValue() {
			return this.value;
		}

		public void setEmptyColor(final int _c) {
			this.emptyColor = _c;
		}

		public void setBackgroundColor(final int _c) {
			this.backgroundColor = _c;
		}

		public void setForegroundColor(final int _c) {
			this.foregroundColor = _c;
		}

		public void setInactiveColor(final int _c) {
			this.inactiveColor = _c;
		}

		public void draw() {
			noStroke();
			fill(this.backgroundColor);
			rect(this.X, this.Y, this.labelWidth + this.textWidth + this.border, this.textHeight + this.border * 2);
			fill(this.emptyColor);
			rect(this.X + this.labelWidth, this.Y + this.border, this.textWidth, this.textHeight);
			if (this.active) {
				fill(this.foregroundColor);
			} else {
				fill(this.inactiveColor);
			}
			textFont(this.font);
			textAlign(LEFT);
			// The baseline sits 4 pixels above the box bottom.
			text(this.label, this.X + this.border, this.Y + this.border + this.textHeight - 4);
			if (this.editing) {
				if (this.show) {
					// Adds the cursor once; the check keeps a second '|' from piling up each
					// frame.
					if (this.editingValue.length() == 0 || this.editingValue.charAt(this.editingValue.length() - 1) != '|') {
						this.editingValue = this.editingValue + "|";
					}
				}
				// After flashTime ms the phase flips, and hiding strips the cursor; when show was
				// true the cursor was just added, so the buffer is not empty at the charAt call.
				if (millis() - this.lastFlash > this.flashTime) {
					if (this.show) {
						this.show = false;
						if (this.editingValue.charAt(this.editingValue.length() - 1) == '|') {
							this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 1);
						}
					} else {
						this.show = true;
					}
					this.lastFlash = millis();
				}
				// While editing, the buffer with its cursor is shown; otherwise the committed
				// value.
				text(this.editingValue, this.X + this.border + this.labelWidth, this.Y + this.border + this.textHeight - 4);
			} else {
				text(this.value, this.X + this.border + this.labelWidth, this.Y + this.border + this.textHeight - 4);
			}
		}

		public boolean mousePressed(final int _x, final int _y) {
			// Hit area is the entry box only, not the label.
			if (this.active && _x >= this.X + this.labelWidth && _x <= this.X + this.labelWidth + this.textWidth && _y >= this.Y + this.border && _y <= this.Y
							+ this.border + this.textHeight) {
				this.editing = true;
				// Restarts the blink in its visible phase so the cursor appears at once.
				this.lastFlash = millis();
				this.show = true;
			} else {
				this.editing = false;
				// Any click outside commits: the cursor is stripped and the buffer copied to
				// value; for a box not being edited the buffer already equals value, so nothing
				// changes.
				if (this.editingValue.length() != 0 && this.editingValue.charAt(this.editingValue.length() - 1) == '|') {
					this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 1);
				}
				this.value = this.editingValue;
			}
			// Returns true only when the click started editing, which keeps the menu open.
			return this.editing;
		}

		public void keyPressed(final char _k) {
			if (this.editing) {
				// validate typing
				if (_k == ENTER || _k == RETURN) {
					// Enter or Return commits the same way as a click outside.
					this.editing = false;
					if (this.editingValue.length() != 0 && this.editingValue.charAt(this.editingValue.length() - 1) == '|') {
						this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 1);
					}
					this.value = this.editingValue;
				} else if (_k == BACKSPACE && this.editingValue.length() != 0) {
					// Backspace removes the last typed character and keeps the cursor at the end;
					// a buffer holding only '|' is left as it is.
					if (this.editingValue.charAt(this.editingValue.length() - 1) == '|') {
						if (this.editingValue.length() > 1) {
							this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 2);
							this.editingValue = this.editingValue + "|";
						}
					} else {
						this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 1);
					}
				} else if (textWidth(this.editingValue) + textWidth(_k) < this.textWidth - this.border * 2 && PApplet.parseInt(_k) >= 32
								&& PApplet.parseInt(_k) <= 125) {
					// Reached for characters from code 32 (space) to 125 ('}') whose width fits in
					// textWidth minus both borders, e.g. 45 - 14 = 31 pixels in the port boxes;
					// textWidth(...) there is the sketch's text-measuring call in the current
					// font, not the field. The character goes before the cursor when it is shown.
					if (this.editingValue.length() != 0 && this.editingValue.charAt(this.editingValue.length() - 1) == '|') {
						this.editingValue = this.editingValue.substring(0, this.editingValue.length() - 1);
						this.editingValue = this.editingValue + _k;
						this.editingValue = this.editingValue + "|";
					} else {
						this.editingValue = this.editingValue + _k;
					}
				}
			}
		}
	}

	/**        #Button object 
	 */
	public class Toggle {
		private String label;
		// X & Y are the position of the toggle
		private int X;
		private int Y;
		// state of usage
		private boolean active = true;
		/**
		 * The toggle is a plain toggleWidth by toggleHeight rectangle with a centred label.
		 */
		private int toggleWidth = 100;
		private int toggleHeight = 20;
		// border size
		private int border = 6;
		// actual value
		private boolean value = false;
		private PFont font;
		private int backgroundColor;
		private int foregroundColor;
		private int inactiveColor;

		Toggle(final String _label, final int _X, final int _Y, final PFont _font) {
			super();
			this.backgroundColor = color(48);
			this.foregroundColor = color(190, 233, 255);
			this.inactiveColor = color(190, 233, 255, 80);

			this.label = _label;
			this.X = _X;
			this.Y = _Y;
			this.font = _font;
		}

		public void setActive(final boolean _b) {
			this.active = _b;
		}

		public boolean getActive() {
			return this.active;
		}

		public void setToggleWidth(final int _w) {
			this.toggleWidth = _w;
		}

		public void setBorder(final int _b) {
			this.border = _b;
		}

		public void setValue(final boolean _v) {
			this.value = _v;
		}

		public boolean getValue() {
			return this.value;
		}

		public void setBackgroundColor(final int _c) {
			this.backgroundColor = _c;
		}

		public void setForegroundColor(final int _c) {
			this.foregroundColor = _c;
		}

		public void setInactiveColor(final int _c) {
			this.inactiveColor = _c;
		}

		public void draw() {
			noStroke();
			// On: foreground fill with the label in the background color; off: the reverse, with
			// inactiveColor for the label when the toggle is disabled.
			if (this.value) {
				fill(this.foregroundColor);
			} else {
				fill(this.backgroundColor);
			}
			noStroke();
			rect(this.X, this.Y, this.toggleWidth, this.toggleHeight);
			if (this.active) {
				if (this.value) {
					fill(this.backgroundColor);
				} else {
					fill(this.foregroundColor);
				}
			} else {
				if (this.value) {
					fill(this.backgroundColor);
				} else {
					fill(this.inactiveColor);
				}
			}
			textFont(this.font);
			textAlign(CENTER);
			// Label is centred horizontally with its baseline border pixels above the bottom.
			text(this.label, this.X + this.toggleWidth / 2, this.Y + this.toggleHeight - this.border);
		}

		public boolean mousePressed(final int _x, final int _y) {
			boolean managed = false;
			// A hit flips the value and reports the click as handled.
			if (this.active && _x >= this.X && _x <= this.X + this.toggleWidth && _y >= this.Y && _y <= this.Y + this.toggleHeight) {
				if (this.value) {
					this.value = false;
				} else {
					this.value = true;
				}
				managed = true;
			}
			return managed;
		}
	}

	/****************/
	/*  focus       */
	/****************/
	@Override
	public void mouseMoved() {
		// Processing calls this while no button is held, so the zone stays fixed during a drag;
		// mousePressed reads the zone set here rather than computing it again.
		ortographic.setActiveZone(ortographic.mousePosition(mouseX, mouseY));
	}

	/****************/
	/* mousePressed */
	/****************/
	@Override
	public void mousePressed() {
		// Zones 0 to 2 are the flat views and 3 the bottom-right square; -1, outside the grid,
		// matches no case.
		switch (ortographic.getActiveZone()) {
			case 0: {
				// Pixels to sphere units from the view's centre: with X 10 and radius 125, mouseX
				// 197.5 gives (197.5 - 135) / 125 = 0.5.
				final float tempX = (mouseX - ortographic.getX() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
				// z is negated because screen y grows downward while z points up in this view.
				final float tempZ = -1 * ((mouseY - ortographic.getY() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius()));
				// Remembers the view for the drags that follow.
				this.caseCoor = 0;

				// With movement on, a click moves the steering target of every dot, each getting
				// its own vector.
				if (this.movement) {
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(tempX, 0, tempZ));
					}
				} else {
					// With movement off, a click adds a dot there, up to 16 in all, with the
					// view's depth coordinate set to 0.
					if (Dots.size() < 16) {
						// History slots are appended first at the index the new dot will take,
						// holding -999, which no computed azimuth or elevation equals, so draw
						// sends the dot's first position.
						this.lastAz = append(this.lastAz, -999);
						this.lastEl = append(this.lastEl, -999);
						this.lastR = append(this.lastR, -999);
						// Radius 1 matches the unit sphere drawn in the views; a click in a
						// square's corner, e.g. (0.9, 0, 0.9) of length 1.27, starts the dot
						// outside until its first step bounces it back.
						final Dot temp = new Dot(1, new PVector(tempX, 0, tempZ));
						// New dots take the current fader values at once instead of the Dot
						// defaults.
						temp.setMouseFactor(mouseFactor.getValue());
						temp.setCohesionFactor(cohesionFactor.getValue());
						temp.setAlignFactor(alignFactor.getValue());
						temp.setSeparationFactor(separationFactor.getValue());
						temp.setMaxVelocity(maxVelocity.getValue());
						temp.setFrictionFactor(frictionFactor.getValue());
						Dots.add(temp);
					}
				}
			}
				break;
			case 1: {
				final float tempX = (mouseX - ortographic.getX() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
				// Bottom-left view: y is measured from that square's centre and not negated,
				// matching how _draw plots y there.
				final float tempY = (mouseY - ortographic.getY() - ortographic.getWidth() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
				this.caseCoor = 1;

				if (this.movement) {
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(tempX, tempY, 0));
					}
				} else {
					if (Dots.size() < 16) {
						this.lastAz = append(this.lastAz, -999);
						this.lastEl = append(this.lastEl, -999);
						this.lastR = append(this.lastR, -999);
						final Dot temp = new Dot(1, new PVector(tempX, tempY, 0));
						temp.setMouseFactor(mouseFactor.getValue());
						temp.setCohesionFactor(cohesionFactor.getValue());
						temp.setAlignFactor(alignFactor.getValue());
						temp.setSeparationFactor(separationFactor.getValue());
						temp.setMaxVelocity(maxVelocity.getValue());
						temp.setFrictionFactor(frictionFactor.getValue());
						Dots.add(temp);
					}
				}
			}
				break;
			case 2: {
				// Top-right view: y runs along the screen's x axis from that square's centre.
				final float tempY = (mouseX - ortographic.getX() - ortographic.getWidth() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
				final float tempZ = -1 * ((mouseY - ortographic.getY() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius()));
				this.caseCoor = 2;

				if (this.movement) {
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(0, tempY, tempZ));
					}
				} else {
					if (Dots.size() < 16) {
						this.lastAz = append(this.lastAz, -999);
						this.lastEl = append(this.lastEl, -999);
						this.lastR = append(this.lastR, -999);
						final Dot temp = new Dot(1, new PVector(0, tempY, tempZ));
						temp.setMouseFactor(mouseFactor.getValue());
						temp.setCohesionFactor(cohesionFactor.getValue());
						temp.setAlignFactor(alignFactor.getValue());
						temp.setSeparationFactor(separationFactor.getValue());
						temp.setMaxVelocity(maxVelocity.getValue());
						temp.setFrictionFactor(frictionFactor.getValue());
						Dots.add(temp);
					}
				}
			}
				break;
			case 3:
				// The first click in the bottom-right square opens the menu there and turns off
				// the 3D view, whose background would cover it.
				if (!this.menu) {
					ortographic.draw3D(false);
					this.menu = true;
				} else {
					// Every widget gets the click and reports whether it used it; a sum of 0 means
					// the click hit none and closes the menu. Text boxes also commit pending edits
					// on a click outside them.
					int callBack = 0;
					callBack += PApplet.parseInt(mouseFactor.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(cohesionFactor.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(alignFactor.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(separationFactor.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(maxVelocity.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(frictionFactor.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(OSC.mousePressed(mouseX, mouseY));

					callBack += PApplet.parseInt(ip.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(receivePort.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(sendPort.mousePressed(mouseX, mouseY));
					callBack += PApplet.parseInt(OSCaddress.mousePressed(mouseX, mouseY));

					if (callBack == 0) {
						ortographic.draw3D(true);
						this.menu = false;
					}
				}
				break;
		}
	}

	/****************/
	/* mouseDragged */
	/****************/
	@Override
	public void mouseDragged() {
		// Drags follow the view where the press started, even past its edges, giving targets
		// beyond ±1; dot targets change only in movement mode.
		switch (this.caseCoor) {
			case 0:
				if (this.movement) {
					final float tempX = (mouseX - ortographic.getX() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
					final float tempZ = -1 * ((mouseY - ortographic.getY() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius()));
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(tempX, 0, tempZ));
					}
				}
				break;
			case 1:
				if (this.movement) {
					final float tempX = (mouseX - ortographic.getX() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
					final float tempY = (mouseY - ortographic.getY() - ortographic.getWidth() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(tempX, tempY, 0));
					}
				}
				break;
			case 2:
				if (this.movement) {
					final float tempY = (mouseX - ortographic.getX() - ortographic.getWidth() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius());
					final float tempZ = -1 * ((mouseY - ortographic.getY() - ortographic.getRadius()) / PApplet.parseFloat(ortographic.getRadius()));
					for (int i = 0; i < Dots.size(); i++) {
						final Dot dot = (Dot)Dots.get(i);
						dot.setMouse(new PVector(0, tempY, tempZ));
					}
				}
				break;
		}
		// Menu faders follow the drag only if their own press marked them.
		if (this.menu) {
			mouseFactor.mouseDragged(mouseX, mouseY);
			cohesionFactor.mouseDragged(mouseX, mouseY);
			alignFactor.mouseDragged(mouseX, mouseY);
			separationFactor.mouseDragged(mouseX, mouseY);
			maxVelocity.mouseDragged(mouseX, mouseY);
			frictionFactor.mouseDragged(mouseX, mouseY);
		}
	}

	/****************/
	/* mouseReleased*/
	/****************/
	@Override
	public void mouseReleased() {
		// -1 matches no drag case, so later drags do not move the targets until a new press in a
		// view.
		this.caseCoor = -1;
		if (this.menu) {
			mouseFactor.mouseReleased();
			cohesionFactor.mouseReleased();
			alignFactor.mouseReleased();
			separationFactor.mouseReleased();
			maxVelocity.mouseReleased();
			frictionFactor.mouseReleased();
		}
	}

	/****************/
	/* keyPressed   */
	/****************/
	@Override
	public void keyPressed() {
		// Space toggles movement. The key is still passed to every text box, and only the one
		// being edited uses it.
		if (key == ' ') {
			if (this.movement) {
				this.movement = false;
			} else {
				this.movement = true;
			}
		}
		ip.keyPressed(key);
		receivePort.keyPressed(key);
		sendPort.keyPressed(key);
		OSCaddress.keyPressed(key);
	}

	/********************/
	/* Setup            */
	/********************/
	@Override
	public void setup() {
		// 520 by 520 fits a 10-pixel margin, two 250-pixel squares and a margin.
		size(520, 520);
		smooth();
		frame.setTitle("spatium · flocking");

		// The font file is loaded from the sketch's data folder and shared by all widgets.
		this.font = loadFont("MyriadPro-Regular-11.vlw");

		// KEY ELEMENTS
		ortographic = new Ortographic(10, 10, 250);
		// Gray 48 dividers, and the sphere disc is drawn behind each flat view.
		ortographic.setLineColor(48);
		ortographic.isSphere(true);

		// Menu widgets start at (270, 270), inside the bottom-right square.
		int px = 270;
		int py = 270;

		mouseFactor = new Fader("mouse", px, py, this.font);
		mouseFactor.setValue(0.1f);
		mouseFactor.setFaderWidth(130);

		cohesionFactor = new Fader("cohesion", px, py + 20, this.font);
		cohesionFactor.setValue(0.2f);
		cohesionFactor.setFaderWidth(130);

		alignFactor = new Fader("align", px, py + 40, this.font);
		alignFactor.setValue(0.1f);
		alignFactor.setFaderWidth(130);

		separationFactor = new Fader("separation", px, py + 60, this.font);
		separationFactor.setValue(0.1f);
		separationFactor.setFaderWidth(130);

		maxVelocity = new Fader("velocity", px, py + 80, this.font);
		// setMaximum comes before setValue, so the velocity fader spans 0 to 0.1 and a full bar
		// equals the initial Dot speed cap.
		maxVelocity.setMaximum(0.1f);
		maxVelocity.setValue(0.1f);
		maxVelocity.setFaderWidth(130);

		frictionFactor = new Fader("friction", px, py + 100, this.font);
		frictionFactor.setValue(0.95f);
		frictionFactor.setFaderWidth(130);

		// OSC sending starts enabled.
		OSC = new Toggle("OSC", px, py + 130, this.font);
		OSC.setValue(true);
		OSC.setToggleWidth(120);
		ip = new Text("ip", px, py + 150, this.font);
		ip.setValue("127.0.0.1");
		ip.setLabelWidth(100);
		ip.setTextWidth(133);
		receivePort = new Text("in", px + 70, py + 180, this.font);
		receivePort.setValue("11474");
		receivePort.setLabelWidth(30);
		receivePort.setTextWidth(45);
		sendPort = new Text("out", px + 93 + 70, py + 180, this.font);
		sendPort.setValue("11475");
		sendPort.setLabelWidth(25);
		sendPort.setTextWidth(45);
		OSCaddress = new Text("OSC address", px, py + 210, this.font);
		OSCaddress.setValue("/spatium");
		OSCaddress.setLabelWidth(100);
		OSCaddress.setTextWidth(133);

		// CONFIGURE OTHER ELEMENTS
		this.sIP = ip.getValue();
		// Starting endpoints are copied from the text boxes so draw can spot changes by comparing
		// against these fields.
		this.receivePortNo = PApplet.parseInt(receivePort.getValue());
		this.sendPortNo = PApplet.parseInt(sendPort.getValue());
		this.OSCadd = OSCaddress.getValue();

		// OscP5 listens on the receive port and hands incoming messages to this sketch's oscEvent.
		this.oscP5 = new OscP5(this, this.receivePortNo);

		// INITIALIZE OSC
		this.myRemoteLocation = new NetAddress(this.sIP, this.sendPortNo);

		// History arrays start empty, in step with the empty Dots list.
		this.lastAz = new float[0];
		this.lastEl = new float[0];
		this.lastR = new float[0];
	}

	/********************/
	/* Draw loop        */
	/********************/
	@Override
	public void draw() {
		int i;
		// Clears the whole window, menu area included, each frame.
		background(22);

		if (Dots.size() > 0) {
			for (i = 0; i < Dots.size(); i++) {
				final Dot dot = (Dot)Dots.get(i);
				// Fader values are pushed into every dot but written only when different, so all
				// dots share one set of tunings.
				if (mouseFactor.getValue() != dot.getMouseFactor()) {
					dot.setMouseFactor(mouseFactor.getValue());
				}
				if (cohesionFactor.getValue() != dot.getCohesionFactor()) {
					dot.setCohesionFactor(cohesionFactor.getValue());
				}
				if (alignFactor.getValue() != dot.getAlignFactor()) {
					dot.setAlignFactor(alignFactor.getValue());
				}
				if (separationFactor.getValue() != dot.getSeparationFactor()) {
					dot.setSeparationFactor(separationFactor.getValue());
				}
				if (maxVelocity.getValue() != dot.getMaxVelocity()) {
					dot.setMaxVelocity(maxVelocity.getValue());
				}
				if (frictionFactor.getValue() != dot.getFrictionFactor()) {
					dot.setFrictionFactor(frictionFactor.getValue());
				}
			}
		}

		boolean setupOsc = false;

		// Text box values change only on commit, so endpoints follow a new ip or port after Enter
		// or a click away, not keystroke by keystroke.
		if (!this.sIP.equals(ip.getValue())) {
			this.sIP = ip.getValue();
			setupOsc = true;
		}
		// A new receive port needs a new listener, so the old one is stopped before one opens on
		// the new port; PApplet.parseInt gives 0 for text that is not a number.
		if (this.receivePortNo != PApplet.parseInt(receivePort.getValue())) {
			this.receivePortNo = PApplet.parseInt(receivePort.getValue());

			this.oscP5.stop();
			this.oscP5 = new OscP5(this, this.receivePortNo);
		}
		if (this.sendPortNo != PApplet.parseInt(sendPort.getValue())) {
			this.sendPortNo = PApplet.parseInt(sendPort.getValue());
			setupOsc = true;
		}

		if (!this.OSCadd.equals(OSCaddress.getValue())) {
			this.OSCadd = OSCaddress.getValue();
		}

		// A new ip or send port replaces only the destination address; the listener is untouched.
		if (setupOsc) {
			this.myRemoteLocation = new NetAddress(this.sIP, this.sendPortNo);
		}

		// The menu draws here, before ortographic._draw, which leaves the bottom-right square
		// alone while the 3D view is off.
		if (this.menu) {
			mouseFactor.draw();
			cohesionFactor.draw();
			alignFactor.draw();
			separationFactor.draw();
			maxVelocity.draw();
			frictionFactor.draw();

			OSC.draw();
			ip.draw();
			noStroke();
			fill(48);
			// Panel and caption for the port row, between the ip box and the port boxes.
			rect(270, 450, 240, 30);
			fill(190, 233, 255);
			textFont(this.font);
			textAlign(LEFT);
			text("OSC port", 277, 469);
			receivePort.draw();
			sendPort.draw();
			OSCaddress.draw();
			noFill();
			stroke(190, 233, 255);
			strokeWeight(1);
			// Outline around the OSC section of the menu.
			rect(270, 420, 239, 89);
		}

		// Pen for the guide circles: no fill, width 1, gray 70 at alpha 70; each of their line
		// elements copies it.
		ortographic._noFill();
		ortographic._strokeWeight(1);
		ortographic._stroke(70, 70);

		// sphere guide circles
		ortographic._ellipse(0, 0, 0, 1, 1, 0, 0, 0);
		// After the equator, latitude circles at 18°, 36°, 54° and 72° above and below it; height
		// ±sin t with radius cos t keeps them on the unit sphere.
		final float dtprv = PI / 10;
		for (i = 1; i < 5; i++) {
			final float t = dtprv * i;
			ortographic._ellipse(0, 0, sin(t), cos(t), cos(t), 0, 0, 0);
			ortographic._ellipse(0, 0, -1 * sin(t), cos(t), cos(t), 0, 0, 0);
		}
		// Two meridians in the xz- and yz-planes, then two turned 45° about z onto the diagonals.
		ortographic._ellipse(0, 0, 0, 1, 1, HALF_PI, 0, 0);
		ortographic._ellipse(0, 0, 0, 1, 1, 0, HALF_PI, 0);
		ortographic._ellipse(0, 0, 0, 1, 1, HALF_PI, 0, QUARTER_PI);
		ortographic._ellipse(0, 0, 0, 1, 1, 0, HALF_PI, QUARTER_PI);

		for (i = 0; i < Dots.size(); i++) {
			final Dot dot = (Dot)Dots.get(i);
			// Dots step only in movement mode but are drawn and reported either way.
			if (this.movement) {
				dot.run();
			}

			ortographic._noStroke();
			ortographic._fill(190, 233, 255);
			// Each dot is a filled circle of radius 0.01, about 1.25 pixels at a radius of 125.
			ortographic._ellipse(dot.getX(), dot.getY(), dot.getZ(), 0.01f, 0.01f);

			// Distance from the centre in sphere units, sent as the radius.
			final float R = sqrt(sq(dot.getX()) + sq(dot.getY()) + sq(dot.getZ()));
			// Azimuth in degrees from -180 to 180, with 0 toward -y and 90 toward +x: for +x,
			// atan2 is 0, -(0 + 1.5π) has abs 1.5π, minus π gives 0.5π, so 90; for +y, abs 2π mod
			// 2π is 0, minus π gives -180.
			float Az = (atan2(dot.getY(), dot.getX()) + PI + HALF_PI) * -1;
			Az = abs(Az) % TWO_PI;
			Az -= PI;
			Az = Az / PI * 180;

			// Elevation from 90 at the top (+z) through 0 at the equator to -90 at the bottom: the
			// angle from +z minus π/2, times -180/π.
			float El = acos(dot.getZ() / R);
			El -= HALF_PI;
			El = El / PI * -180;

			// A dot at the centre gives R 0 and 0/0, so acos returns NaN; it is reported as
			// elevation 0.
			if (Float.isNaN(El)) {
				El = 0;
			}

			// Sends only when a value changed since the last send for this index; a new dot's
			// first frame sends because of its -999 history.
			if (Az != this.lastAz[i] || El != this.lastEl[i] || R != this.lastR[i]) {
				// Send osc message

				this.myMessage = new OscMessage(this.OSCadd + "/" + (i + 1) + "/aer");

				// Address is the OSC address text, the dot's 1-based number and /aer, e.g.
				// /spatium/1/aer, carrying azimuth, elevation and radius as floats.
				this.myMessage.add(Az);
				this.myMessage.add(El);
				this.myMessage.add(R);

				// With OSC off the message is built but not sent.
				if (OSC.getValue()) {
					this.oscP5.send(this.myMessage, this.myRemoteLocation);
				}

				// History updates even when sending is off, so after OSC is turned back on a dot
				// is sent only once it moves.
				this.lastAz[i] = Az;
				this.lastEl[i] = El;
				this.lastR[i] = R;
			}
		}
		// Renders everything queued above and empties the queue.
		ortographic._draw();
	}

	/*************************/
	/* oscEvent              */
	/*************************/
	public void oscEvent(final OscMessage theOscMessage) {

		// Only addresses longer than the 16-character prefix /spatiumControl/ are read, and the
		// rest is the command; /spatiumControl/cohesion gives cohesion.
		if (theOscMessage.addrPattern().length() > 16) {
			if (theOscMessage.addrPattern().substring(0, 16).equals("/spatiumControl/")) {
				final String command = theOscMessage.addrPattern().substring(16);

				// run takes a single int: 1 starts and 0 stops the movement, and other numbers are
				// ignored.
				if (command.equals("run") && theOscMessage.checkTypetag("i")) {
					if (theOscMessage.get(0).intValue() == 1) {
						this.movement = true;
					} else if (theOscMessage.get(0).intValue() == 0) {
						this.movement = false;
					}
				} else if (theOscMessage.checkTypetag("f")) {
					if (command.equals("mouse")) {
						// A single float sets the named fader, clamped to its range, and draw
						// hands it to the dots next frame; unknown commands are ignored.
						mouseFactor.setValue(theOscMessage.get(0).floatValue());
					} else if (command.equals("cohesion")) {
						cohesionFactor.setValue(theOscMessage.get(0).floatValue());
					} else if (command.equals("align")) {
						alignFactor.setValue(theOscMessage.get(0).floatValue());
					} else if (command.equals("separation")) {
						separationFactor.setValue(theOscMessage.get(0).floatValue());
					} else if (command.equals("velocity")) {
						maxVelocity.setValue(theOscMessage.get(0).floatValue());
					} else if (command.equals("friction")) {
						frictionFactor.setValue(theOscMessage.get(0).floatValue());
					}
				} else if (theOscMessage.checkTypetag("i")) {
					if (command.equals("mouse")) {
						// A single int is accepted too, so for the 0–1 faders 0 and 1 reach the
						// range ends and larger numbers clamp to 1.
						mouseFactor.setValue(theOscMessage.get(0).intValue());
					} else if (command.equals("cohesion")) {
						cohesionFactor.setValue(theOscMessage.get(0).intValue());
					} else if (command.equals("align")) {
						alignFactor.setValue(theOscMessage.get(0).intValue());
					} else if (command.equals("separation")) {
						separationFactor.setValue(theOscMessage.get(0).intValue());
					} else if (command.equals("velocity")) {
						// With velocity's range 0–0.1, any positive int gives 0.1 and any other
						// gives 0.
						maxVelocity.setValue(theOscMessage.get(0).intValue());
					} else if (command.equals("friction")) {
						frictionFactor.setValue(theOscMessage.get(0).intValue());
					}
				}
			}
		}
	}

	/*****************/
	/* Dot array   */
	/*****************/
	ArrayList Dots = new ArrayList();
	/** faders
      */
	Fader mouseFactor, cohesionFactor, alignFactor, separationFactor, maxVelocity, frictionFactor;
	/** button
      */
	Toggle OSC;
	/** text box
      */
	Text ip, receivePort, sendPort, OSCaddress;
	/** dashBoard
      */
	Ortographic ortographic;
	/** view being dragged in (-1 when none)
      */
	int caseCoor = -1;
	/** menu shown, dots moving
      */
	boolean menu;
	/**
	 * Both start false: no menu, and clicks add dots until space or a run message turns movement
	 * on.
	 */
	boolean movement;

	/** OSC
      */
	OscP5 oscP5;
	/**
	 * Destination of outgoing messages, rebuilt in draw from sIP and sendPortNo.
	 */
	NetAddress myRemoteLocation;
	OscMessage myMessage;
	/**
	 * Last applied ip, ports and address; draw compares the text boxes against these.
	 */
	String sIP;
	int receivePortNo;
	int sendPortNo;
	String OSCadd;
	/**
	 * Last sent azimuth, elevation and radius per dot, index for index with Dots.
	 */
	float[] lastAz;
	float[] lastEl;
	float[] lastR;

	/** font
      */
	PFont font;

	/*******************/
	/* Application     */
	/*******************/
	/** Main
    */
	static public void main(final String args[]) {
		// Starts the sketch by class name, passing any extra command-line arguments on to
		// PApplet.main.
		final String[] appletArgs = new String[] { "spatium_flocking" };
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}

package app.tiles;

public class FixedPoint{
	/** Whole part */
	short			whole;
	/** Fractional part */
	short			frac;
	/** +(wrapped up), -(wrapped down) or 0(frac movement) */
	short			sign;
	
	/**
	 * Sets the fixed point value.
	 * @param whole whole part; note, this is not entire value (ex. 4 stands for 4:0)
	 * @param frac fractional part, ranging from 0 to step-1
	 */
	public final void set(int whole, int frac){
		this.whole = (short)whole;
		this.frac = (short)frac;
		sign = 0;
	}
	
	/**
	 * Add increment making sure overflow/underflow is correctly handled.
	 * Sign will set to +, - or 0, depending on the direction of the step.
	 * @param inc increment, positive or negative
	 * @param step step size, represents 1 over decimal part of fixed point value.
	 */
	public final void add( int inc, int step ){
		frac += inc;
		sign = 0;
		// Carry frac back into 0..step-1, moving whole by one per wrap; e.g. step 16, frac 14, inc
		// 5 gives 19, then 3 with whole+1 and sign +1.
		while( frac < 0 ){
			frac += step;
			--whole;
			sign = -1;
		}
		while( frac >= step ){
			frac -= step;
			++whole;
			sign = 1;
		}
	}
	
	public final String toString(){
		return ""+whole+":"+frac+(sign == 0 ? "" : sign < 0 ? "(-)" : "(+)");
	}
}

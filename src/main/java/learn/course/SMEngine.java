package learn.course;

import data.Txt;

import learn.items.MemoItemExerRepeatible;

/**
 * Repetition scheduling engine in the style of the ElneFen algorithm.
 * Computes new intervals and keeps the optimization matrices up to date with repetition outcomes.
 */
final public class SMEngine {
	private static final int maxMercyOrdinal=1000000;
    private static final float fGradeMax=5.2f;    // upper bound for first grade, just above the max grade (5)
	private static final int maxNumbers=50;

    private float cases2;
    private float nGMax;
    private float nGMin;
    private float newAFactor;
    private int newInterval;
    private short newLapses;
    private float newOF;
    private float newRF;
    private short newRepetitions;
    private float newUFactor;
    private float oldOF;
    private float oldRF;
    private boolean optRecDiffer;
    private int optimumInterval;
    private float ordinal;
    private OptimizationRecord tempOptRec;

	private MemoItemExerRepeatible _item = new MemoItemExerRepeatible(0);
	private OptimizationRecord _optRec = new OptimizationRecord();
	private boolean _suspendRandom=false;


    private float gA, gB;

	public MemoItemExerRepeatible getItem() {
		return _item;
	}

	public void setItem(MemoItemExerRepeatible value) {
		_item = value;
        optimumInterval=0; newRepetitions=0; newLapses=0; newAFactor=0; newUFactor=0; oldRF=0; newRF=0; oldOF=0; newOF=0;cases2=0; nGMin=0; nGMax=0;
	}

	public OptimizationRecord getOptRec() {
		return _optRec;
	}

	public void setOptRec(OptimizationRecord value) {
		_optRec = value;
	}

	public void setSuspendRandom(boolean value) {
		_suspendRandom = value;
	}

	public void InitializeOptRec() {
        initializeOptimizationRecord();
    }

    public void CreateNewOptRec() {
        createNewOptimizationRecord();
    }

    public void CommitOptRec() {
        commitOptimizationRecord();
    }

    // Discards pending matrix changes and applies the computed item values
    public void RollbackOptRec() {
        // Copying the committed record over the working copy drops matrix updates, while the item
        // still takes the new values.
        moveOpt2Temp();
        comitItemRecord();
    }

	public void ComputeNewInterval() {
        getRepetitionData();
    }
        	
    public static void InitializeItem( MemoItemExerRepeatible item) {
		if (item != null) {
			item.firstGrade(6);// 'unused' value
			item.lastRepetition(0); // has never been repeated
			item.newInterval(0); // unknown
			item.usedInterval(0); // unknown
			item.repetitions(0); // there has been no repetitions
			item.lapses(0); // no lapses
			item.requestedFI(10f);
			item.aFactor(3.0f); // default
			item.uFactor(0.0f); // no value
			item.estimatedFI(0.0f);
			item.expectedFI(0.0f);
			item.normalizedGrade(0.0f);
			item.repetitionsCategory(0.0f);
		}
    }
    
    private int random(int range) {
        // With random suspended the midpoint of the range is returned, making intervals
        // reproducible.
        if (_suspendRandom) {
            return ((range*5)/10);
        }
        else {
            return (int)(Math.random()*range);
        }
    }

    // Converts AFactor into a category from 1 to 20, which may serve
    // as an index to an array.
    // Conversion is linear in steps of 0.3 starting at 1.2
    private short af2Categ(float AF) {
        // Initialize item if unitialized
        if (AF < 1.2 || AF > 50.0f) {
            InitializeItem(_item);
            Txt.log("af2Categ","A-Factor was '"+AF+"'. Initializing item data...");
        }
        // Linear conversion AF -> AF_category
        short Result = (short) (int)(1 + Math.round((AF-1.2)/0.3));
        // Cap at the highest category
        if (Result > 20) Result = 20;
        return Result;
    }

    private float categ2af(short Categ) {
        // Inverse of af2Categ: category 20 gives 6.9, category 1 gives 1.2.
        return (1.2f + (Categ-1)*0.3f);
    }

    private void moveTemp2Opt() {
		try {
			_optRec = tempOptRec.getCopy();
		}
		catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
		optRecDiffer = false;
    }

    private void moveOpt2Temp() {
		try {
			tempOptRec = _optRec.getCopy();
		}
		catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
		optRecDiffer = false;
    }

    // Theoretical (wishful) optimum factor depending on
    // A-factor category and repetition number
    private float theoreticalOF(short cat, short rep) {
		float AF = categ2af(cat);
        float Result;
        switch (rep) {
			case 1: // inter-repetition interval
				// First-interval default decays exponentially with the column; column 1 gives
				// e^0.91, about 2.5.
				Result = safeExp(-0.057f*(cat-1) + 0.91f);
				break;
			case 2: // second repetition
				Result = AF;
				break;
			default: // third and every next
				// Falls from AF at repetition 2 toward 1.2 as 1/(rep-1); example AF 3.0, rep 3
				// gives 2.1.
				Result = 1.2f + (float)Math.pow(rep-1,-1.0) * (AF-1.2f);
				break;
        }
        return Result;
    }
    
    // Calculates the dispersion range of the renew interval
    private int disperse(float interval, float distance) {
        float Result;
        float p;
        float y;
        int iInterval = (int) Math.round(interval);
        // Limit the maximum range of dispersal to the interval-1
        if (distance >= interval) distance = interval - 1;
        // Maximum range, regardless of the interval is 80 days
        if (distance > 80) distance = 80f;
        // Random offset y drawn from a logarithmic curve of p in 0..500 and given a random sign;
        // y/50 scales the distance.
        p = (float)random(1000)/2; y = -10.857763f * (float)Math.log (1.0 - 1.9797938f * p/1000.0);
        // Uses a second random draw, so with random suspended the sign is fixed positive.
        if (random(1000) > 500) y = -y;
        Result = interval + y/50.0f * distance;
        // Dispersion lower limit, so that the result is at least 1
        if (Result < 1.0f) Result = 1.0f;
        return Math.round(Result);
    }
    
    // Fits a linear model of the D-factor against the A-factor:
    // d = gA * AF + gB, with the fixed point d(1.2) = 1.0.
    // The slope is limited to <-0.5;0.5>, keeping the value at AF 3.6.
    private void calculateAB() {
        float at3_6 ;
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C = new float[maxNumbers];
        int n ;
        short Count=20;
        final float FixedB=0.98f;
        // initialize constants and arrays
        gA = 0.004f;
        gB = FixedB;
        X[0] = 1.2f; Y[0] = 1.0f; C[0] = 1.0f; /* fixed value: RF[0.0] = 1.0 */
        for(n =2;n<=Count ;n++) {
            X[n-1] = categ2af(((short)n));
            Y[n-1] = tempOptRec.dfm[n-1]/10000f;
            C[n-1] = tempOptRec.dfCases[n-1];
        }
        linearRegressionAB(X,Y,C, Count);
		// Clamping the slope pivots the line around AF 3.6, so the fitted value there is kept.
		if (gA < -0.5f || gA > 0.5f) {
			at3_6 = gA*3.6f+ gB;
			if (gA > 0.5f) gA = 0.5f;
			if (gA < -0.5f) gA = -0.5f;
			gB = at3_6- gA*3.6f;
		}
    }

    private void calculateDFactor(short col) {
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C = new float[maxNumbers];
        float[] ApxX = new float[maxNumbers];
        float[] ApxY = new float[maxNumbers];
        short Count=18;
        // Fit y = ln(RF(rep)-1.2), limited to <-4:4>, against x = ln(rep-1)
        // for repetitions 3..20, with the line anchored at ln(AF-1.2).
        // The negated slope becomes the D-factor of the column.
        for (short n =3; n<=20; n++) {
            X[n-2-1] = n;
            Y[n-2-1] = tempOptRec.rfm[col-1][n-1]/1000.0f;
            C[n-2-1] = tempOptRec.cases[col-1][n-1];
        }
        boolean AddOne = true;
        for (short n =3; n<=20; n++) {
            if (C[n-2-1] > 0) AddOne = false;
        }
        // With no cases at all the last point gets weight 1, so the weighted fit has a nonzero
        // sum.
        if (AddOne) {
            C[17] = 1;
        }
        for (short n =1; n<=Count; n++) {
            // Values at or below 1.21 would give a log near or below zero argument; they are
            // floored to -4 instead.
            if(Y[n-1] > 1.21) { ApxY[n-1] = (float)Math.log(Y[n-1]-1.2); }
            else ApxY[n-1] = -10000;
            if (ApxY[n-1] < -4) ApxY[n-1] = -4;
            if (ApxY[n-1] > 4) ApxY[n-1] = 4;
            ApxX[n-1] = (float)Math.log(X[n-1]-1);
        }
        gB = (float)Math.log (categ2af(col)-1.2);
        fixedLinearRegressionAB(ApxX,ApxY,C,Count);
        // D-factor is stored in ten-thousandths, limited to 0..3.
        float r = -gA*10000;
        if (r < 0) r = 0;
        if (r > 30000) r = 30000;
        tempOptRec.dfm[col-1]= Math.round(r);
        // Number of cases
		float sum=0;
        for (short n =1;n<=Count ;n++) {
            sum = sum + Math.round(C[n-1]);
        }
        if (sum > 60000.0f) sum = 60000.0f;
        tempOptRec.dfCases[col-1]= Math.round(sum);
    }

    // Recalculates the D-factor of every A-factor column from 2 to 20
    private void calculateDFactors() {
        for (short n =2; n<=20; n++)
            calculateDFactor(n);
    }
    
    private void calculateOF() {
        // First column is fixed at 1.2
        for (short n =2; n<=20; n++) tempOptRec.ofm[0][n-1]=1200;
        // Other columns
        // According to the formula OF(n) = 1.2 + (n-1)^(-D) * (AF-1.2)
        for (short col =2;col<=20 ;col++) {
			float AF = categ2af(col);
            for (short n =2; n<=20; n++) {
                // The D-factor comes from the calculateAB line, so calculateAB must run first.
                float r = 1.2f + (float)Math.pow(n-1,-dFactorFromAB(AF)) *(AF-1.2f);
                tempOptRec.ofm[col-1][n-1]=Math.round(1000*r);
            }
        }
    }

    // Converts a U-factor category into a U-factor value
    private float categ2uf (short col, short rep, short categ) {
		float AF = categ2af(col);
        float r;
        int iAF = (int) AF;
        // Integer part of AF over 20; an AF below 2 gives 0, making every non-first category map
        // to U-factor 1.
        r = iAF/20.0f;
        float Result;
        switch (rep) {
            case 1: // inter-repetition interval
                Result = (float)categ;
                break;
            default: // subsequent intervals
                Result = 1.0f+categ*r;
                break;
        }
        return Result ;
    }
    
    private short uf2Categ (short col, short rep, float UF) {
        float Min=categ2uf(col,rep, (short)1);
        float Max=categ2uf(col,rep, (short)20);
        float I;
        if (UF < Min) UF = Min;
        if (UF > Max) UF = Max;
        // Rounding happens before scaling, so each step covers a whole U-factor unit.
        I = (float) Math.round( (UF-Min));
        short Result = (short) (int) (1 + 19*(I/(Max-Min)));
        if (Result > 20) Result = 20;
        if (Result < 1) Result = 1;
        return Result;
    }

    // Estimates the decay constant of recall for a matrix cell.
    // Without cases it is derived from the cell's R-factor at 0.9 retention,
    // otherwise from the recall ratios over the U-factor categories.
    private float calculateDecay (short col,short rep ) {
        float d;
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C = new float[maxNumbers];
        float[] ApxY = new float[maxNumbers];
        // Fit ln(Y) = A * X, where: X = UF, Y = recalls / cases; the decay is -A
        if(tempOptRec.cases[col-1][rep-1] == 0) {
            // Without cases the decay follows from the cell's R-factor: recall is 0.9 at UF = RF.
            d = -(float) Math.log (0.9)/(tempOptRec.rfm[col-1][rep-1]/1000.0f);
        }
        else {
            for (short categ =1; categ<=20; categ++) {
                X[categ-1] = categ2uf(col,rep,categ);
                C[categ-1] = tempOptRec.retCases[col-1][rep-1][categ-1];
                if(C[categ-1] > 0) Y[categ-1] = ((float)tempOptRec.ret[col-1][rep-1][categ-1])/tempOptRec.retCases[col-1][rep-1][categ-1];
                else Y[categ-1]= 0;
            }
            for (short categ =1; categ<=20; categ++ ) {
                ApxY[categ-1] = 0;
                if (C[categ-1] > 0) {
                    if  (Y[categ-1] > 0)  ApxY[categ-1] = (float) Math.log (Y[categ-1]);
                    else ApxY[categ-1] = -3;
                }
                if (ApxY[categ-1] < -3)  ApxY[categ-1] = -3;
            }
            // The fit goes through the origin: recall is 1 at U-factor 0.
            gB = 0;
            fixedLinearRegressionAB(X,ApxY,C,(short)20) ;
            d = -gA;
        }
        return d;
    }

    // Fits ln(5.2 - first grade) = gA * AF + gB over the first-grade graph
    private void getFirstGradeAB () {
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C = new float[maxNumbers];
        float[] ApxY = new float[maxNumbers];
        float fA=-0.67f;
        float fB=2.4f;
        // initialize constants and arrays
        gA = fA;
        gB = fB;
        for (short n =1; n<=20; n++) {
            X[n-1] = categ2af (n);
            Y[n-1] = (float) _optRec.firstGradeGraph[n-1];
            C[n-1] = _optRec.firstGradeCases[n-1];
        }
        // fGradeMax sits above 5 so the logarithm stays finite for a grade of 5.
        for (short n =1; n<=20; n++)  ApxY[n-1] = (float) Math.log (fGradeMax - Y[n-1]);
        linearRegressionAB (X,ApxY,C, (short)20);
    }

    // convert AFactor to the expected first grade:
    // Grade = 5.2 - Exp(AFactor*A+B)
    private float aFactor2FirstGrade (float AFactor, float A, float B)
    {
		float r = A*AFactor + B;
		float Result = fGradeMax - safeExp(r);
		if (Result < 0) Result = 0;
		if (Result > 5.0f) Result = 5;
		return Result;
    }
    
    // convert the first grade to AFactor
    private float firstGrade2AFactor (float Grade)
    {
		if (Grade > 5.0f) Grade = 5;
		if (Grade < 0) Grade = 0;
        // Take the parameter calculated for first grade
		getFirstGradeAB();
        float Result;
        // Inverts ln(5.2-Grade) = gA*AF + gB from the committed first-grade graph.
        if (gA != 0) Result = ((float) Math.log (fGradeMax - Grade) - gB)/gA;
        else Result = 6.9f; // AF of the highest category
        if (Result < 1.2) Result = 1.2f; // limit min af
        if (Result > 6.9) Result=6.9f; // limit to the highest category
        if (Float.isNaN(Result)) Result = 3; // default value
        if (Float.isInfinite(Result)) Result = 3; // default value
        return Result;
    }
    
    // RepetitionsCategory: float (uses interpolation)
    private float estimatedOF (short AFCat, float RepetitionsCategory ) {
		float OF1, OF2;
        if (RepetitionsCategory > 20f) RepetitionsCategory=20f;
        short n1 = (short) (int) RepetitionsCategory;
        short n2;
        if (n1 < 20) n2 = (short) (n1 + 1); else n2 = 20;
        // Repetition category below 1 would index row 0 minus 1; callers pass at least 1.
        OF1 = tempOptRec.ofm[AFCat-1][n1-1];
        OF2 = tempOptRec.ofm[AFCat-1][n2-1];

        // Linear interpolation between adjacent rows, returned as a plain factor rather than
        // thousandths.
        float Result = (OF1 + (RepetitionsCategory - n1) * (OF2 - OF1)) / 1000;
        return Result;
    }
    
    // Estimates the A-factor from the estimated forgetting index: picks the highest
    // category whose optimum factor is below the observed one
    private float getNewAFactorFromEstimatedFI() {
		// Optimal interval implied by the estimated FI: usedInterval * ln(0.9)/ln(1-FI/100).
		// Example: FI 10 gives exactly the used interval; a larger FI gives a shorter one.
		float OI = _item.usedInterval() * (float) Math.log(0.9) / (float) Math.log(1.0 - _item.estimatedFI() / 100.0);
		float OFactor = OI / _item.usedInterval() * _item.uFactor();
		short n;
        // Stops at the first category, from 20 down, whose OF lies below the observed factor; n
        // reaches 0 when none does and is then raised to 1.
        for (n = 20; n >= 1 && !(OFactor > estimatedOF(n,_item.repetitionsCategory())); n--) ;
        // AF value to return
        if (n == 0) n = 1;
		float Result = categ2af(n);
        if (Float.isNaN(Result)) Result = 3; // default value
        if (Float.isInfinite(Result)) Result = 3; // default value
        return Result;
    }
    
    // recalculates AF basing on the category AF-->OF
    private float getNewAFactor() {
        float Result = 3;
        // No values to operate on?
        if ((_item.normalizedGrade() < 0 || _item.estimatedFI() < 0) && _item.repetitions() > 0) {
			float AFactor = _item.aFactor();
            throw new RuntimeException("Cannot compute A-Factor on uninitialized data");
        }
        if (_item.repetitions() == 0) {
			Result = 3.0f+(_item.grade() - 4)*0.3f;
			float f = 0.6f   ; // weight of the grade-based estimate
			Result = f*Result+ _item.aFactor() *(1-f);
        }
        if (_item.repetitions() == 1 && _item.lapses() == 0) {
            // second repetition: estimate AF from the normalized first grade
            // and blend it with the previous AF
            Result=firstGrade2AFactor(_item.normalizedGrade());
			float f = 0.85f   ; // weight of the first-grade estimate
            Result = f*Result + (1-(f))*_item.aFactor ();

        }
        if (_item.repetitions() == 1 && _item.lapses() !=  0) {
            // we are now in case: after-lapse repetition
            Result=3.0f+ (_item.grade() - 4)*0.3f;
			float f = 0.4f   ; // weight of the grade-based estimate
            Result = f*Result + (1-(f))*_item.aFactor ();
        }
        if (_item.repetitions() >1) {
            // calculate new AF based on the estimated forgetting index
            Result = getNewAFactorFromEstimatedFI();
			float f=0.35f; // most of the weight stays with the previous AF
            Result = f*Result + (1-(f))*_item.aFactor ();
        }
        // At failure AF cannot be increased:
        // normalized grades or even grades can cross one another
        if (_item.grade() < 3 && Result > _item.aFactor()) Result = _item.aFactor();
        // End operation
        return Result;
    } // getNewAFactor
    
    private void updateRFMatrix() {
        boolean success;
        // A grade of 3 or more counts as a successful recall
        if (_item.grade() >= 3) success = true; else success = false;
        short AFCat, RepCat;
        if(_item.repetitions()==1) {
           // On the first repetition the column is the lapse count, not the A-factor category,
           // matching the first row that calculateFirstRow fits over lapses.
           AFCat = ((short) (_item.lapses() + 1 ));
           RepCat = 1 ;
        }
        else {
           AFCat = af2Categ(_item.aFactor());
           RepCat = (short) Math.round(_item.repetitionsCategory());
        }
        short UFCat = uf2Categ(AFCat,RepCat ,_item.uFactor());
        // One more repetition with the given range
        tempOptRec.retCases[AFCat-1][RepCat-1][UFCat-1]++;
        // Success?
        if(success) tempOptRec.ret[AFCat-1][RepCat-1][UFCat-1]++;
        // Too many cases already?
        if (tempOptRec.retCases[AFCat-1][RepCat-1][UFCat-1] > 250) {
            tempOptRec.retCases[AFCat-1][RepCat-1][UFCat-1]=(short)(tempOptRec.retCases[AFCat-1][RepCat-1][UFCat-1]/2);
            tempOptRec.ret[AFCat-1][RepCat-1][UFCat-1]=(short)(tempOptRec.ret[AFCat-1][RepCat-1][UFCat-1]/2);
        }
        // One more repetition
        if (tempOptRec.cases[AFCat-1][RepCat-1] < 60000) tempOptRec.cases[AFCat-1][RepCat-1]++;
        // recompute values in the matrix
        float d=calculateDecay(AFCat,RepCat);
        // R-factor: the U-factor at which recall drops to 0.9
        float RF;
        // Without decay use the highest U-factor of the cell
        if (d==0) RF = categ2uf(AFCat,RepCat , (short)20); else RF = -(float)Math.log (0.9)/d;
        // For the first renewal, RF does not matter as these repetitions are the same day
        if (RepCat == 1 && RF < 1) RF = 1;
        // Extending subsequent renewal range of less than 1.2 day shows no sense
        if (RepCat > 1 && RF < 1.2) RF = 1.2f;
        // Never exceed the highest U-factor category
        if (RF > categ2uf(AFCat,RepCat , (short)20)) RF=categ2uf(AFCat,RepCat , (short)20);
        // Saving data
        tempOptRec.rfm[AFCat-1][RepCat-1]=Math.round(1000*RF);
    }
    
    // Forgetting index expected at the item's U-factor
    private float getExpectedFI() {
        float Result;
        short AFCat;
        if (_item.repetitions() == 1 ) AFCat = (short)(_item.lapses() + 1 );
        else AFCat = af2Categ(_item.aFactor());
        float OFactor = estimatedOF(AFCat,_item.repetitionsCategory());
        // Recall exp(UF/OF * ln 0.9): at UF equal to OF the forgetting index is 10.
        Result = 100f * (1.0f - safeExp (_item.uFactor()/OFactor *(float) Math.log (0.9) ) );
        if (Result < 0.1) Result = 0.1f;
        if(Result >= 99f) Result = 99f;
        return Result;
    }

    private void updateGradeVsFIGraph(float ExpFI, float MyGrade ) {
		float r;
		short FI = (short) Math.round( ExpFI );
        // Slot k holds FI k+3, as getFIVsGradeAB and the default graph read it.
        if (FI < 3) FI = 3;
        if (FI > 32) FI = 32;
        tempOptRec.fiGradeGraphCases[FI-3]++;
        if (tempOptRec.fiGradeGraphCases[FI-3] > 60000) tempOptRec.fiGradeGraphCases[FI-3]=60000;
        // Step size shrinks with the case count: 1/(10*ln(cases+2)); with 1 case it is about 0.09.
        r = (float)Math.log(tempOptRec.fiGradeGraphCases[FI-3]+2)*10.0f;
        float f = 1.0f/r;
        tempOptRec.fiGradeGraph[FI-3]= tempOptRec.fiGradeGraph[FI-3]*(1.0f-f) +f*MyGrade;
    }

    // AF update
    private void updateGradeVsAF() {
        float f;
        // Items with a recorded first grade feed the graph from their third repetition on, and at
        // a repetition after a lapse. The second repetition of a fresh item is skipped: its
        // A-factor comes from this graph (getNewAFactor).
        if (_item.repetitions() != 0 && (_item.repetitions() != 1  || _item.lapses() != 0) && _item.firstGrade() != 6) {
            short AFCat = af2Categ(newAFactor);
            tempOptRec.firstGradeCases[AFCat-1]++;
            if (tempOptRec.firstGradeCases[AFCat-1] > 60000) tempOptRec.firstGradeCases[AFCat-1] = 60000;
            // The second repetition gets more weight than the later ones
            if (_item.repetitions() == 2) {
                f = 0.15f;
            } else {
                f = 0.07f;
            }
            // Exponential moving average. Example: with f 0.15, old 4.0 and first grade 5 give
            // 4.15.
            tempOptRec.firstGradeGraph[AFCat-1] = (1-f)*tempOptRec.firstGradeGraph[AFCat-1] + _item.firstGrade()*f;
        }
    }

    private void getFIVsGradeAB () {
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C= new float[maxNumbers];
        short Count=18;
        float[] ApxY= new float[maxNumbers];
        // initialize constants and arrays
        gA =-0.02f; gB = 1.66f;
        for(short n =1;n<=Count ;n++) {
            X[n-1]=n+2;
            Y[n-1]=(float)_optRec.fiGradeGraph[n-1];
            C[n-1]=_optRec.fiGradeGraphCases[n-1];
        }
        for(short n =1;n<=Count ;n++) {
            ApxY[n-1] = (float) Math.log(Y[n-1]);
            if (ApxY[n-1] < -5) ApxY[n-1] = -5;
        }
        linearRegressionAB(X,ApxY,C, Count);
    }

    // Forgetting index from a grade, using the grade vs FI model
    private float fiFromGrade (float MyGrade) {
        // Zero parameters mean no fit yet; normalizeGrade refits first anyway.
        if (gA == 0 && gB == 0) getFIVsGradeAB();
        float Result;
        if (gA == 0) Result = 50; // Error
        else 
        {
            // invert ln(Grade) = gA * FI + gB
            Result = ((float) Math.log (MyGrade < 0.3 ? 0.3f : MyGrade) - gB)/gA;
            if (Result < 0.2) Result = 0.2f;
            if (Result > 90) Result = 90;
        }
        return Result;
    }

    private float gradeFromFI (float FI) {
        if (gA == 0 && gB == 0) getFIVsGradeAB();
		float Result = safeExp(gA*FI+gB);
        if (Result>5) Result = 5;
        if (Result < 0.1) Result = 0.1f;
        return Result;
    }

    private void normalizeGrade() {
        _item.normalizedGrade(4);
        getFIVsGradeAB();
        _item.estimatedFI(fiFromGrade(_item.grade()));
        _item.expectedFI(getExpectedFI());
        float G10 = gradeFromFI(10);
        float ExpectedGrade = gradeFromFI (_item.expectedFI());
        // Four ways of normalizing the grade
        float NG1 = gradeFromFI(_item.estimatedFI()/_item.expectedFI() *10);
        float FIx = _item.estimatedFI() + 10 - _item.expectedFI();
        float NG2 = gradeFromFI(FIx);
        float NG3 = _item.grade() * (G10/ExpectedGrade);
        float NG4 = G10+(_item.grade() - ExpectedGrade);
        // track the spread of the four estimates
        nGMin = NG1;
        if (NG2 < nGMin) nGMin = NG2;
        if (NG3 < nGMin) nGMin = NG3;
        if (NG4 < nGMin) nGMin = NG4;
        nGMax = NG1;
        if (NG2 > nGMax) nGMax = NG2;
        if (NG3 > nGMax) nGMax = NG3;
        if (NG4 > nGMax) nGMax = NG4;
        _item.normalizedGrade((NG1 + NG2 + NG3 + NG4)/4);
        if (_item.normalizedGrade() > 5) _item.normalizedGrade(5);
        if (_item.normalizedGrade() < 0) _item.normalizedGrade(0);
    }
    
    private float dFactorFromAB(float MyAFactor) {
        float Result = gA*MyAFactor + gB;
        if (Result > 3) Result = 3;
        if (Result < 0) Result = 0;
        return Result;
    }
    
    // Records the R- and O-factors of the item's cell before (new2 false) or after (new2 true) the update
    private void setInspectedFactors(boolean new2) {
        short col;
        short rep;
        if (_item.repetitions() == 1) {
            col = (short) (_item.lapses() + 1);
            rep = 1;
        } else {
            col = af2Categ(_item.aFactor());
            rep = (short) Math.round(_item.repetitionsCategory());
        }
        if (new2) {
            newRF = tempOptRec.rfm[col-1][rep-1]/1000.f;
            newOF = tempOptRec.ofm[col-1][rep-1]/1000.f;
            cases2 = tempOptRec.cases[col-1][rep-1];
        } else {
            oldRF = tempOptRec.rfm[col-1][rep-1]/ 1000.f;
            oldOF = tempOptRec.ofm[col-1][rep-1]/ 1000.f;
        }
    }
    
    private void getFirstIntervalAB() {
        float fA;
		float fB;
        float[] X = new float[maxNumbers];
        float[] Y = new float[maxNumbers];
        float[] C= new float[maxNumbers];
        short Count=20;
        float[] ApxY= new float[maxNumbers];
        // default values used when there is no data
        fA=-0.18f; fB=2.5f;
        // initialize constants and arrays
        gA =fA; gB = fB;
        // Fit ln(Y) = A * X + B, where: X = lapse column index, Y = RF[n][1]/1000
        for(short n =1; n<=20; n++) {
            // Column index starts at 0 so gB is the log of the first interval at zero lapses.
            X[n-1] = n-1;
            Y[n-1] = (float)tempOptRec.rfm[n-1][1-1]/1000;
            // Adding one case gives every column weight, even unseen ones.
            C[n-1] = (float)tempOptRec.cases[n-1][1-1]+1;
        }
        for(short n =1;n<= 20;n++) ApxY[n-1] = (float)Math.log(Y[n-1]);
        linearRegressionAB (X,ApxY,C,Count);
    }

    // Fills the first row of the OF matrix (first intervals)
    // from an exponential fit over the lapse columns
    private void calculateFirstRow() {
        float Y0;
        // calculate new attributes
        getFirstIntervalAB();
        // Calculate first line
		float Interval;
        for (short n=1; n<=20; n++) {
            Y0 = gA* (float) (n-1)+gB;
            Interval = safeExp(Y0);
            // First intervals stay between 1 and 20 days.
            if (Interval > 20) Interval = 20;
            if (Interval < 1) Interval = 1;
            tempOptRec.ofm[n-1][0]=Math.round(1000f*Interval);
        }
    }

    // Recomputes the OF matrix after the case counts changed
    private void calculateOFMatrix() {
        // first row of the OF matrix
        calculateFirstRow();
        calculateDFactors();  // determines the D-factor for dfm ()
        calculateAB(); // determines the parameters for the D-factor and OF
        calculateOF(); // Calculates the OFM matrix itself
    }

    private int getNewInterval() {
        float interv;
		float r;

        switch (newRepetitions) {
            case 1: // inter-rep.
                short lap = newLapses;
                if (lap > 19) lap = 19;
                // Lapse count l uses column l+1 of the first OF row, holding the first interval in
                // thousandths of a day.
                interv = (float)tempOptRec.ofm[lap+1-1][0] / 1000.0f;
                break;
            default: // after second rep.
				r = estimatedOF(af2Categ(newAFactor), _item.repetitionsCategory()+1);
				interv = _item.usedInterval() *r;
                break;
        }
		// Scales to the requested forgetting index; requestedFI 10 leaves the interval unchanged,
		// 20 lengthens it by about 2.1 times.
		r = (float) Math.log(1 - _item.requestedFI() / 100.0);
		interv *= r / (float) Math.log(0.9);
		// The optimum is taken before dispersion, so it stays free of the random spread.
		optimumInterval = Math.round(interv);
		interv = disperse(interv, 0.5f* interv);
        if (interv < 1) interv = 1;
        // From the second repetition on, the interval grows by at least a day and at least 10
        // percent over the used one.
        if (newRepetitions > 1) {
            if (interv < _item.usedInterval()+1) interv = _item.usedInterval()+1;
            if (interv < _item.usedInterval()*1.1) interv = _item.usedInterval()*1.1f;
        }
        return Math.round(interv);
    }
    
    // Interpolated repetition number matching the used interval,
    // walking the OF matrix row of the item's A-factor category
    private float getRepetitionsCategory() {
		float f = _item.repetitions();
        float Result;
        float Interv = ((float)tempOptRec.ofm[0][0])/1000;
        float PrevInterv = Interv;
        short AFCat = af2Categ(_item.aFactor());
        int Rep = 2;
        // Multiplies intervals along the item's OF row until it passes the used interval, at most
        // up to repetition 20.
        while (_item.usedInterval() > Interv && Rep<20) {
			PrevInterv = Interv;
			Interv = (float)(tempOptRec.ofm[AFCat - 1][Rep - 1]) * Interv / 1000;
			Rep++;
        }
        if (Interv - PrevInterv > 0) {
            // Linear interpolation between the two bracketing intervals; the result is then
            // limited to 2..19.
            if (Rep > 2) Result = Rep - 2 + (_item.usedInterval() - PrevInterv) / (Interv - PrevInterv);
            else Result = 1;
        }
        else Result = 1;
        //max Result val
        if (Result > 19) Result = 19;
        //min Result val
        if (Result < 2) Result = 2;
        return Result;
    }

    private float safeExp(float x ) {
        // Clamps the exponent to ±38 so the float result neither overflows nor underflows.
        if(x >  38 ) x =  38;
		return (float) Math.exp(x < -38 ? -38  : x);
    }

    private void linearRegressionAB (float[] Xs, float[] Ys,float[] Cs , short Count) {
        float y_sum=0;
        float x_sum=0;
        float x2_sum=0;
        float xy_sum=0;
		long total=0;
    	long no;
        for(short n=1;n<=Count ;n++) {
            float x=Xs[n-1];
            float y=Ys[n-1];
            // Each point weighs its case count plus one, so empty points still count and the total
            // is never zero.
            no=Math.round(Cs[n-1])+1;
            y_sum = y_sum+ no * y;
            x_sum = x_sum+ no * x;
            x2_sum= x2_sum+ x*x*no;
            xy_sum= xy_sum+ x*y*no;
            total=total+ no;
        }
        float y_avg=y_sum/total;
        float x_avg=x_sum/total;
        float x2_avg=x2_sum/total;
        float xy_avg=xy_sum/total;
        float Cxy=xy_avg- x_avg*y_avg;
        float xVar=x2_avg-x_avg*x_avg;
        // Identical X values give zero variance and a non-finite slope.
        gA= Cxy/xVar;
        gB=y_avg- gA*x_avg;
    }

    private void fixedLinearRegressionAB (float[] Xs, float[] Ys, float[] Cs, short Count) {
        float J=0.f, K;
    	short n;
        for (n=1; n<=Count; n++) {
            J = J + Xs[n-1]*Xs[n-1]*Cs[n-1];
        }
        K=0;
        for (n = 1; n<=Count; n++) {
			float r = gB - Ys[n - 1];
			K = K + Xs[n-1]*2f*Cs[n-1]* r;
        }
        // Least squares for y = gA*x + gB with gB held fixed.
        if (J == 0)  gA = 0;
        else  gA = -K/(2*J);
    }


// ---------- Initialize optimization record in memory ----------------
	private void initializeOptimizationRecord() {
        moveOpt2Temp();
        }

private void createNewOptimizationRecord () {
	float[] FIGrade = new float[18] ;
	FIGrade[0] = (float) 4.80;
	FIGrade[1] = (float) 4.70;
	FIGrade[2] = (float) 4.60;
	FIGrade[3] = (float) 4.50;
	FIGrade[4] = (float) 4.40;
	FIGrade[5] = (float) 4.30;
	FIGrade[6] = (float) 4.20;
	FIGrade[7] = (float) 4.10;
	FIGrade[8] = (float) 4.05;
	FIGrade[9] = (float) 3.95;
	FIGrade[10] = (float) 3.90;
	FIGrade[11] = (float) 3.80;
	FIGrade[12] = (float) 3.74;
	FIGrade[13] = (float) 3.65;
	FIGrade[14] = (float) 3.55;
	FIGrade[15] = (float) 3.48;
	FIGrade[16] = (float) 3.39;
	FIGrade[17] = (float) 3.30;

	_optRec = new OptimizationRecord();
	for (short x=1;x<=20; x++) {
		for (short n=1;n<=20; n++) {
			_optRec.cases[x-1][n-1]=0;
			// New records start from theoretical factors, the same for R- and O-factor matrices.
			_optRec.rfm[x-1][n-1]=Math.round(theoreticalOF(x,n)*1000);
			_optRec.ofm[x-1][n-1]=_optRec.rfm[x-1][n-1];
		}
	}
	for (short n=1; n<=20; n++) {
		// Coefficients match the defaults of getFirstGradeAB, so the first fit reproduces the
		// initial graph.
		_optRec.firstGradeGraph[n-1]=aFactor2FirstGrade(categ2af(n),-0.67f,2.4f);
		_optRec.firstGradeCases[n-1]=1;
	}
	for (short n=1; n<=18; n++) {
		_optRec.fiGradeGraph[n-1]=FIGrade[n-1];
		_optRec.fiGradeGraphCases[n-1]=1;
	}
	/* default D-factor matrix elements */
	for (short n =2; n<=20; n++) {
		_optRec.dfm[n-1] = 10000 ;
		_optRec.dfCases[n-1]=1;
	}
}

    private void commitOptimizationRecord() {
        moveTemp2Opt();
        comitItemRecord();
    }

private void comitItemRecord() {
	_item.repetitions(newRepetitions);
	_item.lapses(newLapses);
	_item.newInterval(newInterval);
	_item.aFactor(newAFactor);
	_item.uFactor(newUFactor);
	// Uses today's date as the last repetition, matching getRepetitionData.
	_item.lastRepetition(_item.today());
}

    /******************************************************************************
     ************************* CORE REPETITION ROUTINES ***************************
     ******************************************************************************/
    private void getRepetitionData() {
        // Change pointer if the record has been 'dirty', otherwise
        // assume a recently loaded state.
        if (optRecDiffer) moveOpt2Temp();
        // Marks the working copy as modified, so the next call recopies the committed record
        // before computing; a call with no commit or rollback in between thus starts again from
        // the committed matrices.
        optRecDiffer = true;
        // get last interval used
        if (_item.lastRepetition() > 0) {
            _item.usedInterval(_item.today() - _item.lastRepetition());
            if (_item.usedInterval() < 1) _item.usedInterval(1);
        }
        // compute repetition number
        if (_item.grade() < 3) {
			// A failure on a never-repeated item is not a lapse; either way the repetition count
			// restarts at 1.
			if (_item.repetitions() > 0) newLapses = (short) (_item.lapses() + 1 );
			else newLapses = 0;
            newRepetitions = 1;
        } else {
            newLapses =  (short) _item.lapses()   ;
            newRepetitions = (short)(_item.repetitions() + 1);
        }
        // Lapses index the 20 columns and repetitions the 20 rows, so both are capped to stay
        // inside the arrays.
        if (newLapses > 19) newLapses = 19;
        if (newRepetitions > 20) newRepetitions = 20;
        // The first grade is stored only on a brand-new item's first repetition; the value 6 set
        // by InitializeItem otherwise marks it unused.
        if (newRepetitions == 1 && newLapses == 0) _item.firstGrade(_item.grade());
        // compute interval
        // First and all others
        _item.repetitionsCategory(1);
        if (_item.repetitions() > 0) {
            // optimize forgetting and indexing
            _item.uFactor(_item.uFactor() * _item.usedInterval() / _item.oldInterval());
            // Must come before updateRFMatrix and setInspectedFactors, which index the matrices by
            // the rounded repetitions category.
            _item.repetitionsCategory(getRepetitionsCategory());
            setInspectedFactors(false);
            updateRFMatrix();
            // The OF matrix is rebuilt from the R-factor matrix just updated, so this order cannot
            // be swapped.
            calculateOFMatrix();
            setInspectedFactors(true);
            // Recomputes the grade-vs-FI fit from the committed record, then the estimated and
            // expected FI that feed getNewAFactor.
            normalizeGrade();
            updateGradeVsFIGraph(_item.expectedFI(), _item.grade());
        }
        // new A-factor
        newAFactor = getNewAFactor();
        // update the first grade vs A-factor graph
        updateGradeVsAF();
        // set new interval according to factor OF
        newInterval = getNewInterval();
        // U Factor
        if (newRepetitions == 1) {
            // On a first interval the U-factor is the interval itself, in days.
            newUFactor = newInterval;
        } else {
            if (_item.usedInterval() < 1) {
                _item.usedInterval(1);
            }
            // Example: new interval 30 after a used interval of 12 gives a U-factor of 2.5.
            newUFactor = (float) newInterval/_item.usedInterval();
        }
        _item.lastRepetition(_item.today());
    } // getRepetitionData

	public void dumpOFM(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			for(int j=0; j< 20; j++ ){
				out.append("[").append(i).append("][").append(j).append("] = ").append(or.ofm[i][j]).append(",\n");
			}
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpRFM(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			for(int j=0; j< 20; j++ ){
				out.append("[").append(i).append("][").append(j).append("] = ").append(or.rfm[i][j]).append(",\n ");
			}
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpCases(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			for(int j=0; j< 20; j++ ){
				out.append("[").append(i).append("][").append(j).append("] = ").append(or.cases[i][j]).append(",\n ");
			}
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpDFM(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			out.append("[").append(i).append("] = ").append(or.dfm[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpDFCases(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			out.append("[").append(i).append("] = ").append(or.dfCases[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpRet(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			for(int j=0; j< 20; j++ ){
				for(int k=0; k< 20; k++ ){
					out.append("[").append(i).append("][").append(j).append("][").append(k).append("] = ").append(or.ret[i][j][k]).append(",\n");
				}
			}
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpRetCases(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			for(int j=0; j< 20; j++ ){
				for(int k=0; k< 20; k++ ){
					out.append("[").append(i).append("][").append(j).append("][").append(k).append("] = ").append(or.retCases[i][j][k]).append(",\n");
				}
			}
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpFirstGradeGraph(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			out.append("[").append(i).append("] = ").append(or.firstGradeGraph[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpFirstGradeCases(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 20; i++ ){
			out.append("[").append(i).append("] = ").append(or.firstGradeCases[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpFIGradeGraph(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 30; i++ ){
			out.append("[").append(i).append("] = ").append(or.fiGradeGraph[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
	public void dumpFIGradeCases(OptimizationRecord or) {
		StringBuffer out = new StringBuffer(10000);
		for(int i=0; i< 30; i++ ){
			out.append("[").append(i).append("] = ").append(or.fiGradeGraphCases[i]).append(",\n");
		}
		throw new RuntimeException(out.toString());
	}
}

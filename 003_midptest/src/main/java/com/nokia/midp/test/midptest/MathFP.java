/*
 * Two-decimal fixed-point arithmetic on ints scaled by 100, so 150 stands for 1.50.
 */
package com.nokia.midp.test.midptest;

class MathFP
{
	static final int DECI = 100;
	
	static int toInt(int fp)
	{
		return fp/DECI;
	}

	static int toFP(int nbr)
	{
		return nbr * DECI;
	}

	static int mul(int a, int b)
	{
		// Widened to long before rescaling: mul(150, 200) = 30000 / 100 = 300, i.e. 3.00.
		return (int)(((long)a * b) / DECI) ;
	}

	static int div(int a, int b)
	{
		return (int)(((long)a * DECI) / b );
	}

	static String toString(int n)
	{
		StringBuffer b = new StringBuffer();
		if( n < 0 )
		{
			b.append('-');
			n = -n;
		}
		b.append( n / DECI );
		b.append(".");
		n = n % DECI;
		b.append( n / (DECI/10) );
		n = n % (DECI/10);
		b.append( n / (DECI/100) );
		return b.toString();
	}
}

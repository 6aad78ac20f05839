/*
 * Date helpers for "dd/mm/yyyy" strings with optional 12-hour times such as "8:00 p.m.". setCal is
 * the shared parser: it rebuilds the text as an English "Month D, YYYY, HH:MM:SS" string and reads
 * the fields back into a Calendar. The day-count, weekday and zone methods all parse through it.
 * Month arithmetic works on the strings directly and clamps the day to the month's length.
 */
package s42.proyectos.mundialfutbolfree.lib;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Biblioteca de fechas.
 */
public class LibFechas {
	/**
	 * English month names serve only as the intermediate key between setCal and getIndex. Their
	 * order gives the zero-based Calendar month.
	 */
	private static String[] MONTHS = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December" };

    /**
     * Linear search that returns the zero-based position, or -1 for an unknown name; "June" gives
     * 5.
     */
    private static int getIndex( String month ){
		int i;
		for( i = 0; i < MONTHS.length; i++)
			if( month.equals( MONTHS[i] ) )
				return i;

		return -1;
	}
	
	/**
	 * c is the signed difference in days. Non-negative values get one added, then the int cast
	 * truncates toward zero. So 0.3 days ahead gives 1, 1.2 gives 2, -0.3 gives 0 and -1.5 gives
	 * -1.
	 */
	public static long datediff (Calendar fecha) {
		Long a = System.currentTimeMillis();
		Long b = fecha.getTime().getTime();
		double c = (b-a)/(24.0*60.0*60.0*1000.0);
		if (c +0.5 >= 0.5 ){
			c += 1;
		}
		return (int) c;
	}
	
	/**
	 * Pads the hour and adds seconds plus a one-letter marker, so "8:05 p.m." gives "08:05:00 p".
	 * Any "p" in the second word selects " p".
	 */
	public static String formatoHora(String hora) {
		String[] e = hora.split(" ");
		String[] h = e[0].split(":");
		String h1 = h[0];
		if (Integer.parseInt(h1) < 10 ) { h1 = "0" + h1; }
		String _hora = h1 + ":" + h[1] + ":00";
		if (e[1].indexOf("p") >=0) {_hora += " p";} else {_hora += " a";}
		return _hora;
	}
	
	/**
	 * Expects "dd/mm/yyyy", followed by " h:mm marker" when hora is true. "25/06/2014 8:00 p.m."
	 * becomes "June 25, 2014, 20:00:00", which sets month 5, day 25, year 2014, hour 20 and minute
	 * 0. Seconds and milliseconds keep whatever cal already held.
	 */
	public static void setCal(Calendar cal, String _date, boolean hora){
		String date;
		int pos1 = 0;
		String[] e = _date.split(" ");
		String[] v = e[0].split("/");
		String mes = MONTHS[Integer.parseInt(v[1])-1];
		if (!hora) {
			date= mes + " " + v[0] + ", " + v[2] + ", 00:00:00"; 
		}else{
			date= mes + " " + v[0] + ", " + v[2] + ", " + convert12to24(e[1], e[2]); 
		}
	
	    // Hour and minute are read as exactly two characters. This relies on the padded time from
	    // convert12to24 or the fixed "00:00:00".
	    int pos2 = date.indexOf( " ", pos1 );
	    cal.set( Calendar.MONTH, getIndex( date.substring( pos1, pos2 ) ) );
	    pos1 = pos2 + 1;
	    pos2 = date.indexOf( ",", pos1 );
	    cal.set( Calendar.DATE, Integer.parseInt( date.substring( pos1, pos2 ) ) );
	    pos1 = pos2 + 2;
	    pos2 = date.indexOf( ",", pos1 );
	    cal.set( Calendar.YEAR, Integer.parseInt( date.substring( pos1, pos2 ) ) );
	    pos1 = pos2 + 2;
	    pos2 = pos1 + 2;
	    cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( date.substring( pos1, pos2 ) ) );
	    pos1 = pos2 + 1;
	    pos2 = pos1 + 2;
	    cal.set( Calendar.MINUTE, Integer.parseInt( date.substring( pos1, pos2 ) ) );
	}

	/**
	 * Dots and case in the marker are ignored, and any non-morning marker counts as afternoon.
	 * "12:30" with "a.m." gives "00:30:00", and "9:05" with "p.m." gives "21:05:00".
	 */
	public static String convert12to24(String hora, String am) {
		String h;
		String[] t = hora.split(":");

		if (am.replace(".", "").toLowerCase().equals("am")) {
			if (Integer.parseInt(t[0]) % 12 < 10) {
				h = "0" + Integer.parseInt(t[0]) % 12;
			}else{
				h = t[0];
			}
		}else{
			h = String.valueOf(Integer.parseInt(t[0]) % 12 + 12);
		}
		h = h + ":" + t[1] + ":00";
		return h;
	}
	
	/**
	 * "8:30" gives "08:30 a", "12:10" gives "12:10 p" and "15:45" gives "03:45 p".
	 */
	public static String convert24to12(String hora) {
		String h;
		String[] t = hora.split(":");

		if (Integer.valueOf(t[0]) < 12) {
			h = ((Integer.parseInt(t[0]) < 10) ? "0" + t[0] : String.valueOf(t[0])) + ":" + t[1] + " a";
		} else {
			int h1 = Integer.valueOf(t[0]) - 12;
			if (h1 == 0){
				h = "12" + ":" + t[1] + " p";
			}else {
				h = ((h1 < 10) ? "0" + h1 : String.valueOf(h1)) + ":" + t[1] + " p";
			}
		}
		return h;
	}
	
	/**
	 * Only the first two "/" parts are read, and the current year replaces the year. A birthday
	 * already passed this year yields zero or a negative count.
	 */
	public static long dias_cumpleano(String fecha) {

		Calendar cal = Calendar.getInstance();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		
		String[] fec = fecha.split("/");
		String cumpleanos = fec[0] + "/" + fec[1] + "/" + year;
		setCal(cal, cumpleanos, false);
		
		return datediff(cal);
	}

    /**
     * Only the date part counts, so the result measures to midnight of that day.
     */
    public static long dias_restantes(String fecha) {
        Calendar cal = Calendar.getInstance();
        setCal(cal, fecha, false);
        return datediff(cal);
    }

	/**
	 * The second and third words of fecha are copied, so a time and marker must follow the date.
	 * "31/01/2014 8:00 p.m." plus 1 gives "28/02/2014 8:00 p.m." because the month wraps past 12
	 * and parsedate clamps the day.
	 */
	public static String addmonth(String fecha, int cantidad) {
		String f,m;
		String[] w = fecha.split(" ");
        String[] fec = w[0].split("/");
		int mes = Integer.parseInt(fec[1]);
		int ano = Integer.parseInt(fec[2]);
		for (int i = 1; i <= cantidad; i++) {
			++mes;
			if (mes >= 13) {
				mes = 1;++ano;
			}
		}
		m = ((mes < 10) ? "0" + mes : String.valueOf(mes));
		f = parsedate(fec[0], String.valueOf(m), String.valueOf(ano)) + " " + w[1] + " " + w[2];
		
		return f;
	}

	/**
	 * Stepping back from month 1 wraps to 12 of the previous year, so "15/01/2014 ..." minus 1
	 * gives "15/12/2013 ...".
	 */
	public static String restmonth(String fecha, int cantidad) {
		String f,m;
		String[] w = fecha.split(" ");
        String[] fec = w[0].split("/");
		int mes = Integer.parseInt(fec[1]);
		int ano = Integer.parseInt(fec[2]);
		for (int i = 1; i <= cantidad; i++) {
			--mes;
			if (mes < 1) {
				mes = 12;--ano;
			}
		}
		m = ( (mes < 10) ? "0" + mes : String.valueOf(mes));
		f = parsedate(fec[0], String.valueOf(m), String.valueOf(ano)) + " " + w[1] + " " + w[2];
		
		return f;
	}
	
	/**
	 * Any year divisible by four gets a 29-day February. A day beyond the month's last day becomes
	 * that last day.
	 */
	private static String parsedate(String dia, String mes, String ano) {
		int[] udia = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		if( (Integer.parseInt(ano) % 4) == 0 ) {udia[1] = 29;}
		
		String d = (Integer.parseInt(dia) > udia[Integer.parseInt(mes) -1]) ? 
				String.valueOf(udia[Integer.parseInt(mes) -1]) : dia;
		return d + "/" + mes + "/" + ano; 
	}

	/**
	 * Treats the input as wall-clock time in America/Caracas and shows it in the device zone.
	 * setCal reads the text as device-local time, and adding the device offset minus the Caracas
	 * offset gives the real moment. On a device one hour ahead of Caracas, 8:00 p.m. becomes 9:00
	 * p.m.
	 */
	public static String[] ConvertirFecha(String fecha, String hora) {
		//Obtener las zonas de las fechas
		TimeZone defaultTZ = TimeZone.getDefault();
		TimeZone pTZ = TimeZone.getTimeZone("America/Caracas");

		Calendar testDt = Calendar.getInstance();
		String f = fecha + " " + hora;
		setCal(testDt, f, true);
		// obtenemos los milisegundos de la fecha
		Long fechaagenda = testDt.getTime().getTime();
		int offset = defaultTZ.getOffset(fechaagenda) - pTZ.getOffset(fechaagenda);

		fechaagenda += offset;

		String dateString  = DateFormat.format("dd/MM/yyyy hh:mm a", new Date(fechaagenda)).toString();

		String[] r = new String[2];
		String[] e = dateString.split(" ");
		r[0] = e[0];
		String am;

		// Every branch yields "a.m." or "p.m.", the form setCal accepts, so the returned pair can
		// be fed back in. A marker that doesn't match reads as "p.m.".
		String x = Locale.getDefault().getDisplayLanguage();
		if (x.equals("español")) {
			am = (e[2].toLowerCase().equals("a.m.")) ? "a.m." : "p.m.";
		}else{
			if (x.equals("portugués")) {
				am = (e[2].toLowerCase().equals("am")) ? "a.m." : "p.m.";
			}else{
				am = (e[2].toLowerCase().equals("am")) ? "a.m." : "p.m.";
			}
		}
		r[1] = e[1] + " " + am;
  		return r;
	}

	/**
	 * Applies the same Caracas-to-device shift as ConvertirFecha and returns epoch milliseconds.
	 */
	public static long ConvertirFechaToLong(String fecha, String hora) {
		//Obtener las zonas de las fechas
		TimeZone defaultTZ = TimeZone.getDefault();
		TimeZone pTZ = TimeZone.getTimeZone("America/Caracas");

		Calendar testDt = Calendar.getInstance();
		String f = fecha + " " + hora;
		setCal(testDt, f, true);
		// obtenemos los milisegundos de la fecha
		Long fechaagenda = testDt.getTime().getTime();
		int offset = defaultTZ.getOffset(fechaagenda) - pTZ.getOffset(fechaagenda);

		fechaagenda += offset;
		return fechaagenda;
	}

	/**
	 * Both calendars keep the current time of day, so the difference is close to whole days. A
	 * fecha2 earlier than fecha1 gives a negative count.
	 */
	public static long dias_entre_fechas(String fecha1, String fecha2) {
        String[] fechas1 = fecha1.split("/");
		int dia1 = Integer.parseInt(fechas1[0]);
		int mes1 = Integer.parseInt(fechas1[1]);
		int ano1 = Integer.parseInt(fechas1[2]);

        String[] fechas2 = fecha2.split("/");
		int dia2 = Integer.parseInt(fechas2[0]);
		int mes2 = Integer.parseInt(fechas2[1]);
		int ano2 = Integer.parseInt(fechas2[2]);

		Calendar fechaInicio = new GregorianCalendar();
		fechaInicio.set(ano1, mes1 - 1, dia1);
		Calendar fechaFin = new GregorianCalendar();
		fechaFin.set(ano2, mes2 - 1, dia2);
		long fin = fechaFin.getTime().getTime();
		long inicio = fechaInicio.getTime().getTime();
		long tiempoTranscurrido = fin- inicio; 
		// rounded: a day may have 23 or 25 hours where the clock changes
		long dias = Math.round(tiempoTranscurrido / (24.0*60.0*60.0*1000.0));
		System.out.println("N. dias" + dias);
		return dias;
	}
	
	/**
	 * Numbers outside 1 to 12 return an empty string.
	 */
	public static String messelect(int mes){
		String m="";
		switch (mes) {
		case 1:
			m="Enero";
			break;
		case 2:
			m="Febrero";
			break;
		case 3:
			m="Marzo";
			break;
		case 4:
			m="Abril";
			break;
		case 5:
			m="Mayo";
			break;
		case 6:
			m="Junio";
			break;
		case 7:
			m="Julio";
			break;
		case 8:
			m="Agosto";
			break;
		case 9:
			m="Septiembre";
			break;
		case 10:
			m="Octubre";
			break;
		case 11:
			m="Noviembre";
			break;
		case 12:
			m="Diciembre";
			break;
		default:
			break;
		}
		return m;
	}
	
	/**
	 * Calendar.DAY_OF_WEEK counts Sunday as 1, which is why "Domingo" is case 1.
	 */
	public static String diasselect(String fecha_sin_hora) {
		Calendar testDt = Calendar.getInstance();
		setCal(testDt, fecha_sin_hora, false);
		int dia = testDt.get(Calendar.DAY_OF_WEEK);
		String dias = "";
		switch (dia) {
			case 1:
				dias = "Domingo";
				break;
			case 2:
				dias = "Lunes";
				break;
			case 3:
				dias = "Martes";
				break;
			case 4:
				dias = "Miércoles";
				break;
			case 5:
				dias = "Jueves";
				break;
			case 6:
				dias = "Viernes";
				break;
			case 7:
				dias = "Sábado";
				break;
			default:
				break;
		}
		return dias;
	}
}

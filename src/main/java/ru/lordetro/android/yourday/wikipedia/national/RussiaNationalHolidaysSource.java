/*
 * Finds the Russian holidays and memorial days that fall on a given date and returns them as a
 * category of facts whose texts use double-bracket wiki link markup. One lazily created instance
 * builds an ordered list of small Holiday objects once. Each object pairs a fixed text from
 * getFact with a date test in isYourDay. getHolidaysCategory turns the Date into a Calendar, asks
 * every entry in list order whether it matches, and files a new fact from each match under one
 * subcategory of a new category. Entries test a fixed month and day, the nth weekday of a month,
 * the last weekday of a month, or the day of the year, and one entry never matches; when no entry
 * matches the method returns null rather than an empty category.
 */
package ru.lordetro.android.yourday.wikipedia.national;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.Subcategory;

/**
 * Implements NationalHolidaysInterface and can be obtained only through getInstance, because the
 * constructor is private.
 */
public class RussiaNationalHolidaysSource implements NationalHolidaysInterface {
	
	/**
	 * Holds the one instance made by getInstance; it stays null until the first call.
	 */
	private static RussiaNationalHolidaysSource sInstance;
	
	/**
	 * Entries in the order getHolidaysCategory tests them, which is also the order their facts are
	 * added to the subcategory. Only the constructor fills this list, and nothing in this class
	 * changes it afterwards.
	 */
	private ArrayList<Holiday> mHolidays = new ArrayList<Holiday>();
	
	/**
	 * Private, so the list is built only once, through getInstance. Every entry is a small object
	 * with no fields. A new holiday needs both a Holiday class and an add call here; without the
	 * add call it is never tested.
	 */
	private RussiaNationalHolidaysSource() {
		// Entries are added roughly in calendar order from January to December, so the facts for
		// one date come out in that order as well.
		mHolidays.add(new HolidayJan07());
		mHolidays.add(new HolidayJan12()); 
		mHolidays.add(new HolidayJan13());
		mHolidays.add(new HolidayJan21());
		mHolidays.add(new HolidayJan25());
		mHolidays.add(new HolidayJan27());
		mHolidays.add(new HolidayFeb02());
		mHolidays.add(new HolidayFeb08());
		mHolidays.add(new HolidayFeb09A());
		mHolidays.add(new HolidayFeb09B());
		mHolidays.add(new HolidayFeb10());
		mHolidays.add(new HolidayFeb15());
		mHolidays.add(new HolidayFeb17());
		mHolidays.add(new HolidayFeb23());
		mHolidays.add(new HolidayFeb27());
		mHolidays.add(new HolidayMar01());
		mHolidays.add(new HolidayMar08());
		// Weekday-based entries sit among the fixed dates near where they usually fall. Their
		// position changes only the order of the output, never whether they match.
		mHolidays.add(new HolidayMar2ndSunday());
		mHolidays.add(new HolidayMar11());
		mHolidays.add(new HolidayMar12());
		mHolidays.add(new HolidayMar3rdSunday());
		mHolidays.add(new HolidayMar19());
		mHolidays.add(new HolidayMar23());
		mHolidays.add(new HolidayMar25());
		mHolidays.add(new HolidayMar27());
		mHolidays.add(new HolidayMar29());
		mHolidays.add(new HolidayApr01());
		mHolidays.add(new HolidayApr02());
		mHolidays.add(new HolidayApr08());
		mHolidays.add(new HolidayApr1stSunday());
		mHolidays.add(new HolidayApr12());
		mHolidays.add(new HolidayApr2ndSunday());
		mHolidays.add(new HolidayApr15());
		mHolidays.add(new HolidayApr18());
		mHolidays.add(new HolidayApr19());
		mHolidays.add(new HolidayApr21());
		mHolidays.add(new HolidayApr26());
		// Entries that share a date, such as this A and B pair, both match on that day and both
		// add a fact, with A first because it is added first.
		mHolidays.add(new HolidayApr27A());
		mHolidays.add(new HolidayApr27B());
		mHolidays.add(new HolidayApr28());
		mHolidays.add(new HolidayApr30());
		mHolidays.add(new HolidayMay01());
		mHolidays.add(new HolidayMay07A());
		mHolidays.add(new HolidayMay07B());
		mHolidays.add(new HolidayMay09());
		mHolidays.add(new HolidayMayLastSunday());
		mHolidays.add(new HolidayMay20A());
		mHolidays.add(new HolidayMay20B());
		mHolidays.add(new HolidayMay21());
		mHolidays.add(new HolidayMay24A());
		mHolidays.add(new HolidayMay24B());
		mHolidays.add(new HolidayMay25());
		mHolidays.add(new HolidayMay26());
		mHolidays.add(new HolidayMay27());
		mHolidays.add(new HolidayMay28());
		mHolidays.add(new HolidayMay31());
		mHolidays.add(new HolidayJun01());
		mHolidays.add(new HolidayJun02());
		mHolidays.add(new HolidayJun05());
		mHolidays.add(new HolidayJun06());
		mHolidays.add(new HolidayJun08());
		mHolidays.add(new HolidayJun09());
		mHolidays.add(new HolidayJun12());
		mHolidays.add(new HolidayJun2ndSunday());
		mHolidays.add(new HolidayJun14());
		mHolidays.add(new HolidayJun3rdSunday());
		mHolidays.add(new HolidayJunLastSaturday());
		mHolidays.add(new HolidayJun22());
		mHolidays.add(new HolidayJun27());
		mHolidays.add(new HolidayJun29());
		mHolidays.add(new HolidayJun30());
		mHolidays.add(new HolidayJul03());
		mHolidays.add(new HolidayJul1stSunday());
		mHolidays.add(new HolidayJul08());
		mHolidays.add(new HolidayJul10());
		mHolidays.add(new HolidayJul17());
		mHolidays.add(new HolidayJul28());
		mHolidays.add(new HolidayJul2ndSundayA());
		mHolidays.add(new HolidayJul2ndSundayB());
		mHolidays.add(new HolidayJul3rdSunday());
		mHolidays.add(new HolidayJul4thSaturday());
		mHolidays.add(new HolidayJulLastFriday());
		mHolidays.add(new HolidayJulLastSunday());
		mHolidays.add(new HolidayAug01A());
		mHolidays.add(new HolidayAug01B());
		mHolidays.add(new HolidayAug02());
		mHolidays.add(new HolidayAug1stSunday());
		mHolidays.add(new HolidayAug06());
		mHolidays.add(new HolidayAug09());
		mHolidays.add(new HolidayAug12());
		mHolidays.add(new HolidayAug2ndSaturday());
		mHolidays.add(new HolidayAug2ndSunday());
		mHolidays.add(new HolidayAug3rdSunday());
		mHolidays.add(new HolidayAug15());
		mHolidays.add(new HolidayAug22());
		mHolidays.add(new HolidayAug23());
		mHolidays.add(new HolidayAugLastSunday());
		mHolidays.add(new HolidayAug27());
		mHolidays.add(new HolidaySep01());
		mHolidays.add(new HolidaySep02A());
		mHolidays.add(new HolidaySep02B());
		mHolidays.add(new HolidaySep03());
		mHolidays.add(new HolidaySep04());
		mHolidays.add(new HolidaySep1stSunday());
		mHolidays.add(new HolidaySep08A());
		mHolidays.add(new HolidaySep08B());
		mHolidays.add(new HolidaySep11());
		// The day-of-year entry sits among the September entries. On the 12th or 13th its fact
		// comes before the second-Sunday fact when both match, because it is added earlier.
		mHolidays.add(new HolidayDayOfYear256());
		mHolidays.add(new HolidaySep2ndSunday());
		mHolidays.add(new HolidaySep19());
		mHolidays.add(new HolidaySep21A());
		mHolidays.add(new HolidaySep21B());
		mHolidays.add(new HolidaySep3rdSunday());
		mHolidays.add(new HolidaySep24());
		mHolidays.add(new HolidaySep27());
		mHolidays.add(new HolidaySep28());
		mHolidays.add(new HolidaySep30());
		mHolidays.add(new HolidaySepLastSunday());
		mHolidays.add(new HolidayOct01A());
		mHolidays.add(new HolidayOct01B());
		mHolidays.add(new HolidayOct04());
		mHolidays.add(new HolidayOct05());
		mHolidays.add(new HolidayOct06());
		mHolidays.add(new HolidayOct19());
		mHolidays.add(new HolidayOct20());
		mHolidays.add(new HolidayOct22());
		mHolidays.add(new HolidayOct23());
		mHolidays.add(new HolidayOct24());
		mHolidays.add(new HolidayOct25());
		mHolidays.add(new HolidayOct2ndSunday());
		// This entry never matches, so its place in the list has no effect on any result.
		mHolidays.add(new HolidayUnscheduled());
		mHolidays.add(new HolidayOctLastSunday());
		mHolidays.add(new HolidayOct29());
		mHolidays.add(new HolidayOct30A());
		mHolidays.add(new HolidayOct30B());
		mHolidays.add(new HolidayOct31());
		mHolidays.add(new HolidayNov01A());
		mHolidays.add(new HolidayNov01B());
		mHolidays.add(new HolidayNov04());
		mHolidays.add(new HolidayNov05());
		mHolidays.add(new HolidayNov07A());
		mHolidays.add(new HolidayNov07B());
		mHolidays.add(new HolidayNov07C());
		mHolidays.add(new HolidayNov10());
		mHolidays.add(new HolidayNov11());
		mHolidays.add(new HolidayNov13());
		mHolidays.add(new HolidayNov14());
		mHolidays.add(new HolidayNov19());
		mHolidays.add(new HolidayNov21());
		mHolidays.add(new HolidayNov22());
		mHolidays.add(new HolidayNov27());
		mHolidays.add(new HolidayNovLastSunday());
		mHolidays.add(new HolidayNov30());
		mHolidays.add(new HolidayDec01());
		mHolidays.add(new HolidayDec03A());
		mHolidays.add(new HolidayDec03B());
		mHolidays.add(new HolidayDec05());
		mHolidays.add(new HolidayDec09());
		mHolidays.add(new HolidayDec12());
		mHolidays.add(new HolidayDec17());
		mHolidays.add(new HolidayDec19());
		mHolidays.add(new HolidayDec20());
		mHolidays.add(new HolidayDec22());
		mHolidays.add(new HolidayDec24());
		// The list ends with the December 27 entry. Nothing is added after construction, so the
		// set of entries is fixed for the life of the instance.
		mHolidays.add(new HolidayDec27());
		
	}
	
	/**
	 * Creates the instance on the first call and returns the same object on later calls, so the
	 * holiday list is built only once. The declared return type is the interface, so callers work
	 * through NationalHolidaysInterface rather than this class.
	 */
	public static NationalHolidaysInterface getInstance() {
		if (sInstance == null) {
			sInstance = new RussiaNationalHolidaysSource();
		}
		return sInstance;
	}
	
	@Override
	public Category getHolidaysCategory(Date date) {
		// A new Category is built on every call, so results for different dates never share
		// objects. The title is a fixed Russian label, and the date passed in is stored on the
		// category.
		Category c = new Category("Праздники России");
		c.setDate(date);
		// All matched facts go into this single subcategory, which is attached to the category
		// before any fact is added.
		Subcategory s = new Subcategory("");
		c.addSubcategory(s);
		
		// The Date is read through the default time zone, so the day boundary follows the device
		// settings.
		Calendar cal = Calendar.getInstance();
		// One Calendar object is passed to every entry's isYourDay in the loop below, so no entry
		// may change it. The last-weekday entries work on clones for that reason.
		cal.setTime(date);
		// Every entry is asked, even after an earlier match, so one date can give several facts;
		// on November 7, for example, the three November 7 entries all match and add three facts.
		for (Holiday h: mHolidays) {
			if (h.isYourDay(cal)) {
				// getFact builds a new Fact on each call, so setting its subcategory and category
				// here does not affect facts returned by earlier calls.
				Fact fact = h.getFact();
				// The links go both ways: the fact records its subcategory and category, and the
				// subcategory holds the fact.
				fact.setSubcategory(s);
				fact.setCategory(c);
				s.addFact(fact);
			}
		}
		
		// An empty result becomes null instead of a category with an empty subcategory, so callers
		// must check for null before using the return value.
		if (c.getFactsCount() > 0) {
			return c;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Holiday entries are static nested classes with no fields. One object per entry in the list
	 * is therefore enough, and the same objects serve every call.
	 */
	static class HolidayDec27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День спасателя Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			// Fixed-date entries compare the month and day of month only, and match in every year.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so December is 11, while DAY_OF_MONTH starts at 1;
			// comparing with the named month constant keeps the two bases from being mixed up.
			return month == Calendar.DECEMBER && day == 27;
		}
		
	}
	
	static class HolidayDec24 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День взятия турецкой крепости [[Измаил]] русскими войсками под командованием [[Суворов, Александр Васильевич|А.\u00a0В.\u00a0Суворова]] ([[1790 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// The year in cal is never read, so this entry matches December 24 in any year.
			return month == Calendar.DECEMBER && day == 24;
		}
		
	}
	

	/**
	 * Matches December 22. The whole text is one double-bracket link, so the shown title is the
	 * link target itself.
	 */
	static class HolidayDec22 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День энергетика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 22;
		}
		
	}
	
	
	/**
	 * Matches only the 20th; other December days fail the day test even though the month test
	 * passes.
	 */
	static class HolidayDec20 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника органов безопасности Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 20;
		}
		
	}
	

	/**
	 * Matches December 19. The text mixes plain words with a piped link, where the part after the
	 * bar is the word that is shown.
	 */
	static class HolidayDec19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День работника военной [[Контрразведка|контрразведки]] Российской Федерации");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 19;
		}
		
	}
	
	/**
	 * Matches December 17. The bracketed note at the end is plain text outside the link markup.
	 */
	static class HolidayDec17 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Ракетных войск стратегического назначения]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 17;
		}
		
	}
	
	/**
	 * The only entry that matches December 12, since no December entry uses a weekday rule and no
	 * other entry uses the 12th.
	 */
	static class HolidayDec12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Конституции Российской Федерации]] (государственный праздник, памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 12;
		}
		
	}
	

	/**
	 * Matches December 9. DAY_OF_MONTH gives values from 1 to 31, so the day is compared as the
	 * plain number 9.
	 */
	static class HolidayDec09 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Героев Отечества]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 9;
		}
		
	}
	

	/**
	 * Matches December 5. The long text is one literal that contains two links.
	 */
	static class HolidayDec05 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День начала контрнаступления советских войск против немецко-фашистских войск в битве под [[Москва|Москвой]] ([[1941 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 5;
		}
		
	}

	/**
	 * Shares December 3 with HolidayDec03A. Both match that day, and A is added to the list first,
	 * so its fact comes first.
	 */
	static class HolidayDec03B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День юриста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 3;
		}
		
	}

	/**
	 * Same test as HolidayDec03B; only the text differs.
	 */
	static class HolidayDec03A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День Неизвестного солдата (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 3;
		}
		
	}

	
	/**
	 * Matches December 1. Each entry tests its own date independently, so November 30 and December
	 * 1 share nothing.
	 */
	static class HolidayDec01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День победы русской эскадры под командованием [[Нахимов, Павел Степанович|П.\u00a0С.\u00a0Нахимова]] над турецкой эскадрой у мыса [[Синопское сражение|Синоп]] ([[1853 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.DECEMBER && day == 1;
		}
		
	}
	
	/**
	 * November 30 is the last day of November, so when it is a Sunday this entry and
	 * HolidayNovLastSunday both match; this one is added later and its fact comes second.
	 */
	static class HolidayNov30 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Международный день защиты информации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 30;
		}
		
	}
	

	/**
	 * In a November that begins on a Wednesday, the Sundays are the 5th, 12th, 19th and 26th. cal2
	 * resolves to the 26th with an occurrence count of 4, so only the 26th matches, as a Sunday
	 * with count 4; the 19th, with count 3, does not.
	 */
	static class HolidayNovLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День матери]] (праздничный день)");
		}

		/**
		 * Matches the last Sunday of November by building a reference date, cal2, and comparing
		 * month, weekday and DAY_OF_WEEK_IN_MONTH against it. The reference is a copy of cal.
		 */
		@Override
		public boolean isYourDay(Calendar cal) {
			// These three values are read from cal before cal2 is built, and are compared with
			// cal2's values at the end.
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// cal2 starts as a copy of cal, so its year, and with it the number of Sundays in that
			// November, is the year in cal.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.NOVEMBER);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			// A negative DAY_OF_WEEK_IN_MONTH counts back from the month's end, so -1 means the
			// last Sunday. These three set calls are the most recent date fields, so they win over
			// the day of month still held from cal.
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// cal2.get makes Calendar work out the fields that were set, so DAY_OF_WEEK_IN_MONTH
			// comes back as the real count, such as 4 or 5, rather than the -1 that was set.
			// Within one month, a weekday together with its occurrence count identifies exactly
			// one date, so matching month, weekday and count is enough.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	
	/**
	 * Can fall on the same day as the last Sunday of November, which always lies between the 24th
	 * and the 30th; both facts are then added.
	 */
	static class HolidayNov27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День морской пехоты]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 27;
		}
		
	}
	

	/**
	 * Matches November 22. getFact is called only after a match, so this text is built only on
	 * that day.
	 */
	static class HolidayNov22 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День психолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 22;
		}
		
	}

	/**
	 * Matches November 21; no other November entry uses the 21st.
	 */
	static class HolidayNov21 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника налоговых органов Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 21;
		}
		
	}

	/**
	 * Matches November 19. The piped link shows a shorter label than its target.
	 */
	static class HolidayNov19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День ракетных войск и артиллерии (Россия)|День ракетных войск и артиллерии]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 19;
		}
		
	}

	/**
	 * Matches November 14 only.
	 */
	static class HolidayNov14 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День социолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 14;
		}
		
	}

	static class HolidayNov13 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День войск радиационной, химической и биологической защиты]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 13;
		}
		
	}

	/**
	 * Matches November 11. Its text has no link markup, unlike most entries.
	 */
	static class HolidayNov11 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День экономиста");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 11;
		}
		
	}
	
	static class HolidayNov10 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День сотрудника органов внутренних дел Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 10;
		}
		
	}
	
	/**
	 * The third and last of the November 7 entries in the list, so its fact is filed after those
	 * of A and B.
	 */
	static class HolidayNov07C implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День согласия и примирения]] (отмечается с [[1996 год]]а)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 7;
		}
		
	}
	
	
	
	/**
	 * Same November 7 test as the A and C entries; only the text differs.
	 */
	static class HolidayNov07B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Годовщина Великой Октябрьской социалистической революции]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 7;
		}
		
	}
	
	/**
	 * The first of the three November 7 entries in the list, so on that day its fact is filed
	 * first.
	 */
	static class HolidayNov07A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День проведения военного парада на Красной площади в Москве в ознаменование двадцать четвёртой годовщины [[Великая Октябрьская социалистическая революция|Великой Октябрьской социалистической революции]] ([[1941 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 7;
		}
		
	}
	

	static class HolidayNov05 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День военного разведчика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 5;
		}
		
	}
	
	/**
	 * Matches November 4. No other entry can match that day, since the last Sunday of November is
	 * never earlier than the 24th.
	 */
	static class HolidayNov04 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День народного единства]] (праздничный день, день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 4;
		}
		
	}
	
	/**
	 * Paired with HolidayNov01A on November 1. B is added after A, so its fact comes second.
	 */
	static class HolidayNov01B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День судебного пристава|День судебного пристава Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 1;
		}
		
	}
	

	/**
	 * Matches November 1 together with HolidayNov01B.
	 */
	static class HolidayNov01A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День менеджера]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.NOVEMBER && day == 1;
		}
		
	}
	
	/**
	 * October has 31 days, so the last Sunday of October can fall on the 31st; both this entry and
	 * HolidayOctLastSunday then match.
	 */
	static class HolidayOct31 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников СИЗО и тюрем]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 31;
		}
		
	}
	
	/**
	 * Shares October 30 with HolidayOct30A, which is added first.
	 */
	static class HolidayOct30B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День инженера-механика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 30;
		}
		
	}
	

	/**
	 * Matches October 30 together with HolidayOct30B; as the first of the pair in the list, its
	 * fact leads.
	 */
	static class HolidayOct30A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День памяти жертв политических репрессий]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 30;
		}
		
	}
	

	/**
	 * Matches October 29. That day can also be the last Sunday of October, which falls on the 25th
	 * to the 31st.
	 */
	static class HolidayOct29 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День внедомственной охраны]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 29;
		}
		
	}
	

	/**
	 * In an October that begins on a Sunday, there are five Sundays: the 1st, 8th, 15th, 22nd and
	 * 29th. cal2 becomes the 29th with a count of 5, so the 29th matches and the 22nd, with count
	 * 4, does not. The count therefore comes from cal2 and is not fixed at 4.
	 */
	static class HolidayOctLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День автомобилиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// Same last-weekday scheme as the November entry. The reference year is cal's year,
			// and the positive count that get() returns is compared with cal's count.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.OCTOBER);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}

	/**
	 * Kept in the list, but its isYourDay returns false, so getHolidaysCategory never reaches its
	 * getFact and this text never appears.
	 */
	static class HolidayUnscheduled implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников дорожного хозяйства]]");
		}

		// never matches any date
		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			return false;
		}
		
	}
	
	/**
	 * Reads the occurrence count straight from cal. A Sunday on the 8th gives (8 - 1) / 7 + 1 = 2,
	 * one on the 14th gives 13 / 7 + 1 = 2, and one on the 15th gives 3, so only the 8th to the
	 * 14th can match.
	 */
	static class HolidayOct2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника сельского хозяйства и перерабатывающей промышленности]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// Fixed-position weekday rules build no reference date, so they need no clone and
			// leave the shared Calendar alone.
			return month == Calendar.OCTOBER
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Matches October 25. That day can also be the last Sunday of October, so both facts may be
	 * filed together.
	 */
	static class HolidayOct25 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День таможенника Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 25;
		}
		
	}

	/**
	 * Matches October 24. It lies before the earliest possible last Sunday of October, the 25th,
	 * so it never meets that entry.
	 */
	static class HolidayOct24 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День подразделений специального назначения]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 24;
		}
		
	}
	

	/**
	 * Matches October 23 only.
	 */
	static class HolidayOct23 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников рекламы]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 23;
		}
		
	}
	
	/**
	 * The \n inside the literal puts the bracketed note on its own line within the text.
	 */
	static class HolidayOct22 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День финансово-экономической службы\n(памятный день Вооруженных Сил Российской Федерации)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 22;
		}
		
	}
	
	/**
	 * Matches October 20 only.
	 */
	static class HolidayOct20 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День военного связиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 20;
		}
		
	}
	
	/**
	 * Matches October 19. The text has a piped link embedded inside plain words.
	 */
	static class HolidayOct19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("Всероссийский день [[Лицей|лицеиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 19;
		}
		
	}
	
	/**
	 * Matches October 6. That day lies in the first week, not in the second-Sunday window.
	 */
	static class HolidayOct06 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российского страховщика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 6;
		}
		
	}
	
	/**
	 * Matches October 5.
	 */
	static class HolidayOct05 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День учителя]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 5;
		}
		
	}
	
	/**
	 * Matches October 4.
	 */
	static class HolidayOct04 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День космических войск]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 4;
		}
		
	}
	
	/**
	 * Paired with HolidayOct01A on October 1. It is added after A, so its fact comes second.
	 */
	static class HolidayOct01B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Сухопутных войск (Россия)|День Сухопутных войск]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 1;
		}
		
	}
	
	/**
	 * Matches October 1 together with HolidayOct01B. The shown label after the bar is shorter than
	 * the link target.
	 */
	static class HolidayOct01A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Международный день пожилых людей|День пожилых людей]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.OCTOBER && day == 1;
		}
		
	}
	
	/**
	 * In a September that begins on a Friday, the Sundays are the 3rd, 10th, 17th and 24th, so the
	 * reference resolves to the 24th with count 4 and the 24th matches. September has 30 days, so
	 * its last Sunday always falls between the 24th and the 30th.
	 */
	static class HolidaySepLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День машиностроителя]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// Working on a clone keeps the shared Calendar on its date for the entries tested
			// after this one, and the clone carries cal's year, which decides the weekday on which
			// September begins.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.SEPTEMBER);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// Month is compared first, so any date outside September fails before the weekday and
			// count are compared.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	
	/**
	 * Matches September 30. That day can also be the last Sunday of September.
	 */
	static class HolidaySep30 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Международный день переводчика|День переводчика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 30;
		}
		
	}
	
	/**
	 * Matches September 28. That day lies inside the last-Sunday range of the 24th to the 30th.
	 */
	static class HolidaySep28 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника атомной промышленности]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 28;
		}
		
	}

	/**
	 * Matches September 27.
	 */
	static class HolidaySep27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Всемирный день туризма]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 27;
		}
		
	}
	

	/**
	 * Can coincide with the last Sunday of September, which ranges over the 24th to the 30th. This
	 * entry is added earlier in the list, so its fact comes first.
	 */
	static class HolidaySep24 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День системного аналитика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 24;
		}
		
	}
	
	/**
	 * A third Sunday always lies between the 15th and the 21st. On the 19th or the 21st it
	 * therefore matches together with the fixed-date entries for those days.
	 */
	static class HolidaySep3rdSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников леса и лесоперерабатывающей промышленности]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			return month == Calendar.SEPTEMBER
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 3;
		}
		
	}
	
	/**
	 * Shares September 21 with HolidaySep21A. B is added second, so its fact follows A's.
	 */
	static class HolidaySep21B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День зарождения российской государственности ([[862 год]])");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 21;
		}
		
	}

	/**
	 * Matches September 21 with HolidaySep21B; only the text differs.
	 */
	static class HolidaySep21A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День победы русских полков во главе с великим князем [[Дмитрий Иванович Донской|Дмитрием Донским]] над монголо-татарскими войсками в [[Куликовская битва|Куликовской битве]] ([[1380 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 21;
		}
		
	}

	/**
	 * Matches September 19. That day can also be the third Sunday of September.
	 */
	static class HolidaySep19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День оружейника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 19;
		}
		
	}
	
	/**
	 * Its window of the 8th to the 14th holds the 8th and the 11th, which have fixed entries, and
	 * the 12th or 13th of the day-of-year entry, so several facts can come out on one day.
	 */
	static class HolidaySep2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День танкиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// Occurrence count 2 gives a Sunday on the 8th to the 14th.
			return month == Calendar.SEPTEMBER
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * DAY_OF_YEAR starts at 1 on January 1. The months before September hold 243 days in a common
	 * year, so day 256 is September 13; in a leap year February adds a day, which makes it
	 * September 12. The month is never checked, because the day number alone fixes the date.
	 */
	static class HolidayDayOfYear256 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День программиста]]. В високосный год отмечается [[12 сентября]] (256-й день в году).");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			// Whether the year is a leap year comes from cal itself, so no extra code is needed to
			// move between the 12th and the 13th.
			return cal.get(Calendar.DAY_OF_YEAR) == 256;
		}
		
	}
	
	/**
	 * Matches September 11. That day can also be a second Sunday, so it may share a day with
	 * HolidaySep2ndSunday.
	 */
	static class HolidaySep11 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День победы русской эскадры под командованием [[Ушаков, Фёдор Фёдорович|Ф.\u00a0Ф.\u00a0Ушакова]] над турецкой эскадрой у мыса Тендра ([[1790 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 11;
		}
		
	}
	
	
	/**
	 * Shares September 8 with HolidaySep08A, which is added first.
	 */
	static class HolidaySep08B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День финансиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 8;
		}
		
	}

	
	static class HolidaySep08A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Бородинское сражение|Бородинского сражения]] русской армии под командованием [[Кутузов, Михаил Илларионович|М.\u00a0И.\u00a0Кутузова]] с французской армией ([[1812 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 8;
		}
		
	}
	
	/**
	 * A first Sunday falls on the 1st to the 7th, where (day - 1) / 7 + 1 equals 1. It can share
	 * the 1st, 2nd, 3rd or 4th with the fixed entries for those days.
	 */
	static class HolidaySep1stSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников нефтяной и газовой промышленности]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			return month == Calendar.SEPTEMBER
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 1;
		}
		
	}
	
	/**
	 * Matches September 4. That day can also be the first Sunday of September.
	 */
	static class HolidaySep04 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День специалиста по ядерному обеспечению России|День специалиста по ядерному обеспечению]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 4;
		}
		
	}

	/**
	 * Matches September 3.
	 */
	static class HolidaySep03 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День солидарности в борьбе с терроризмом]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 3;
		}
		
	}
	

	/**
	 * Shares September 2 with HolidaySep02A. B is added second.
	 */
	static class HolidaySep02B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День окончания [[Вторая мировая война|Второй мировой войны]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 2;
		}
		
	}

	/**
	 * Matches September 2 together with HolidaySep02B.
	 */
	static class HolidaySep02A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской гвардии]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 2;
		}
		
	}
	
	/**
	 * Matches September 1. When that day is a Sunday, HolidaySep1stSunday matches as well.
	 */
	static class HolidaySep01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День знаний]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.SEPTEMBER && day == 1;
		}
		
	}
	

	/**
	 * Can coincide with the last Sunday of August, which falls on the 25th to the 31st.
	 */
	static class HolidayAug27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российского кино]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 27;
		}
		
	}
	

	/**
	 * In an August that begins on a Tuesday, the Sundays are the 6th, 13th, 20th and 27th, so cal2
	 * lands on the 27th with count 4. When August begins on a Friday, Saturday or Sunday it has
	 * five Sundays, and the count to match is 5.
	 */
	static class HolidayAugLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День шахтёра]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// Clone so that the shared Calendar keeps its date. The copy keeps cal's year, which
			// decides the weekday on which August begins.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.AUGUST);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// All three parts must agree; a Sunday in August with count 4 fails in a year whose
			// last August Sunday has count 5.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}

	/**
	 * Matches August 23. That day lies outside every August weekday window except none; it is
	 * before the 25th and after the third-Sunday range.
	 */
	static class HolidayAug23 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День разгрома советскими войсками немецко-фашистских войск в [[Курская битва|Курской битве]] ([[1943 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 23;
		}
		
	}
	

	/**
	 * Matches August 22, which is just past the third-Sunday window of the 15th to the 21st.
	 */
	static class HolidayAug22 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Государственного флага Российской Федерации]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 22;
		}
		
	}
	
	/**
	 * Matches August 15. That day can be a third Sunday, so it may come out together with
	 * HolidayAug3rdSunday.
	 */
	static class HolidayAug15 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День археолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 15;
		}
		
	}
	
	

	/**
	 * Matches the third Sunday of August, counted with DAY_OF_WEEK_IN_MONTH.
	 */
	static class HolidayAug3rdSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Воздушного Флота России]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// The weekday's occurrence count, as in the October second-Sunday entry; it does not
			// depend on locale week rules. A count of 3 means a day from the 15th to the 21st.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// August 15 can be a third Sunday, so HolidayAug15 and this entry can both match; the
			// fixed entry is added first.
			return month == Calendar.AUGUST
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 3;
		}
		
	}
	

	static class HolidayAug2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День строителя (СССР)|День строителя]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count, as in the August third-Sunday entry: the second Sunday.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// The 9th and the 12th, which have fixed entries, lie inside the 8th-to-14th window,
			// so they can share a day with this entry.
			return month == Calendar.AUGUST
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	static class HolidayAug2ndSaturday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День физкультурника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count: the second Saturday, from the 8th to the 14th.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// Calendar numbers weekdays with SUNDAY as 1 and SATURDAY as 7, so comparing with the
			// named constant avoids relying on that numbering.
			return month == Calendar.AUGUST
					&& Calendar.SATURDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Matches August 12. That day can also be the second Saturday or the second Sunday of August.
	 */
	static class HolidayAug12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Военно-воздушных сил]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 12;
		}
		
	}
	
	/**
	 * Matches August 9, which is inside the second-week window used by the two second-weekday
	 * entries.
	 */
	static class HolidayAug09 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День первой в российской истории морской победы русского флота под командованием [[Пётр I Великий|Петра Первого]] над шведами у мыса [[Гангутское сражение|Гангут]] ([[1714 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 9;
		}
		
	}
	

	/**
	 * Matches August 6. That day can also be the first Sunday of August.
	 */
	static class HolidayAug06 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День железнодорожных войск]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 6;
		}
		
	}

	
	/**
	 * Can match the first Sunday together with the fixed entries for the 1st, 2nd and 6th.
	 */
	static class HolidayAug1stSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День железнодорожника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count: the first Sunday, from the 1st to the 7th.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// On August 1, when it is a Sunday, three facts are filed: A, then B, then this one,
			// in the order they are added to the list.
			return month == Calendar.AUGUST
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 1;
		}
		
	}
	
	
	/**
	 * Matches August 2.
	 */
	static class HolidayAug02 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Воздушно-десантных войск]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 2;
		}
		
	}
	
	
	/**
	 * Shares August 1 with HolidayAug01A, which is added first.
	 */
	static class HolidayAug01B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День памяти жертв Первой мировой войны|День памяти российских воинов, погибших в Первой мировой войне]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 1;
		}
		
	}
	

	/**
	 * Matches August 1 together with HolidayAug01B.
	 */
	static class HolidayAug01A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Тыла Вооруженных Сил Российской Федерации]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.AUGUST && day == 1;
		}
		
	}
	
	
	/**
	 * When July begins on a Saturday, its Sundays are the 2nd, 9th, 16th, 23rd and 30th, so cal2
	 * resolves to the 30th with count 5 and the 23rd, with count 4, fails. The last Sunday of July
	 * lies between the 25th and the 31st, so it can coincide with HolidayJul28.
	 */
	static class HolidayJulLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Военно-Морского Флота]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

			// Last Sunday of July, resolved the same way, with the count taken from cal's year.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.JULY);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	

	/**
	 * The same reference-date test as the last-Sunday entries, but with FRIDAY. In a July that
	 * begins on a Saturday, the Fridays are the 7th, 14th, 21st and 28th, so the 28th, with count
	 * 4, matches.
	 */
	static class HolidayJulLastFriday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День системного администратора]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

			// The clone leaves the shared Calendar unchanged, so the entries tested after this one
			// still see the original date.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.JULY);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// The weekday part compares cal's weekday with cal2's, which is always Friday after
			// resolution, so only Fridays pass.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	
	/**
	 * Matches the fourth Saturday of July by its occurrence count, with no reference date.
	 */
	static class HolidayJul4thSaturday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День_работников_торговли,_бытового_обслуживания_населения_и_жилищно-коммунального_хозяйства|День работника торговли]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count: the fourth Saturday, from the 22nd to the 28th.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// This matches the 22nd to the 28th only, even in a July that also has a fifth
			// Saturday on the 29th, 30th or 31st.
			return month == Calendar.JULY
					&& Calendar.SATURDAY == dayOfWeek
					&& dayOfWeekInMonth == 4;
		}
		
	}
	
	static class HolidayJul3rdSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День металлурга]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count: the third Sunday, from the 15th to the 21st.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// July 17 lies within the 15th-to-21st window, so HolidayJul17 can match on the same
			// day.
			return month == Calendar.JULY
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 3;
		}
		
	}
	
	static class HolidayJul2ndSundayB implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской почты]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Second Sunday by occurrence count. This entry and the one below match exactly the
			// same dates.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// B is added to the list after A, so on the second Sunday of July the A fact comes
			// before this one.
			return month == Calendar.JULY
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Both second-Sunday July entries can also meet HolidayJul08 or HolidayJul10 inside the
	 * 8th-to-14th window.
	 */
	static class HolidayJul2ndSundayA implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День рыбака]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			return month == Calendar.JULY
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	
	/**
	 * Matches July 28. That day can also be the last Sunday or the last Friday of July.
	 */
	static class HolidayJul28 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День крещения Руси]] ([[988 год]]) (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JULY && day == 28;
		}
		
	}
	

	/**
	 * Matches July 17.
	 */
	static class HolidayJul17 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День этнографа]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JULY && day == 17;
		}
		
	}
	

	/**
	 * Matches July 10, which falls inside the second-week window.
	 */
	static class HolidayJul10 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День победы русской армии под командованием [[Пётр I Великий|Петра Первого]] над шведами в [[Полтавская битва|Полтавском сражении]] ([[1709 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JULY && day == 10;
		}
		
	}
	

	/**
	 * Matches July 8, the first day of the second-week window.
	 */
	static class HolidayJul08 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Петра и Февронии|День семьи, любви и верности]] (всероссийский праздник)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JULY && day == 8;
		}
		
	}

	static class HolidayJul1stSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников морского и речного флота]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count: the first Sunday, falling on the 1st through the 7th.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// July 3 lies in the first week, so this entry and HolidayJul03 can both match.
			return month == Calendar.JULY
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 1;
		}
		
	}
	
	/**
	 * Matches July 3.
	 */
	static class HolidayJul03 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День ГАИ (ГИБДД МВД РФ)]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JULY && day == 3;
		}
		
	}
	

	/**
	 * Matches June 30. June has 30 days, so this is also the latest day a last Saturday of June
	 * can fall on.
	 */
	static class HolidayJun30 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Экономист|экономиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 30;
		}
		
	}
	
	
	/**
	 * Matches June 29. That day can be the last Saturday of June.
	 */
	static class HolidayJun29 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День партизан и подпольщиков]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 29;
		}
		
	}

	/**
	 * Can coincide with the last Saturday of June, which falls on the 24th to the 30th.
	 */
	static class HolidayJun27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День молодёжи (Россия)|День молодёжи]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 27;
		}
		
	}
	
	
	static class HolidayJun22 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День памяти и скорби]]\u00a0— день начала Великой Отечественной войны (1941 год) (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 22;
		}
		
	}
	

	/**
	 * When June begins on a Thursday, its Saturdays are the 3rd, 10th, 17th and 24th, and cal2
	 * resolves to the 24th with count 4. A June that begins on a Friday or Saturday has five
	 * Saturdays and needs count 5, which the reference date supplies.
	 */
	static class HolidayJunLastSaturday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День изобретателя и рационализатора (Россия)|День изобретателя и рационализатора]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// The copy keeps cal's year, so the last Saturday is worked out for the year being
			// asked about, and cal stays unchanged.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.JUNE);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// A Saturday in June passes the first two tests, and only the one whose count equals
			// the reference's passes the third.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	
	
	static class HolidayJun3rdSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День медицинского работника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count for June: the third Sunday, on the 15th to the 21st.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// June 14 is never a third Sunday, since the earliest third Sunday is the 15th;
			// HolidayJun14 therefore never meets this entry.
			return month == Calendar.JUNE
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 3;
		}
		
	}
	

	/**
	 * Matches June 14, the last day of the second-Sunday window.
	 */
	static class HolidayJun14 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников миграционной службы]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 14;
		}
		
	}
	
	static class HolidayJun2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День работников текстильной и [[Лёгкая_промышленность|лёгкой промышленности]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count for June: the second Sunday.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// June 8, 9, 12 and 14 have fixed entries inside the 8th-to-14th window, so this fact
			// can join any of them.
			return month == Calendar.JUNE
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Matches June 12. That day can also be the second Sunday of June.
	 */
	static class HolidayJun12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День России]] (государственный праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 12;
		}
		
	}


	/**
	 * Matches June 9.
	 */
	static class HolidayJun09 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Группа_советских_войск_в_Германии|группы советских войск в Германии]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 9;
		}
		
	}

	/**
	 * Matches June 8.
	 */
	static class HolidayJun08 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День социального работника (Россия)|День социального работника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 8;
		}
		
	}
	

	/**
	 * Matches June 6.
	 */
	static class HolidayJun06 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День русского языка]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 6;
		}
		
	}

	/**
	 * Matches June 5.
	 */
	static class HolidayJun05 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День эколога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 5;
		}
		
	}
	
	
	/**
	 * Matches June 2.
	 */
	static class HolidayJun02 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Спутниковый_мониторинг_транспорта|спутникового мониторинга]] и навигации");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 2;
		}
		
	}
	
	
	/**
	 * Matches June 1.
	 */
	static class HolidayJun01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Международный день защиты детей]] (международный праздник)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JUNE && day == 1;
		}
		
	}
	

	/**
	 * May 31 can be the last Sunday of May, which lies on the 25th to the 31st; both facts are
	 * then added.
	 */
	static class HolidayMay31 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской адвокатуры]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 31;
		}
		
	}
	
	
	/**
	 * Matches May 28. That day falls inside the last-Sunday range of May.
	 */
	static class HolidayMay28 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День пограничника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 28;
		}
		
	}
	
	
	/**
	 * Matches May 27.
	 */
	static class HolidayMay27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Общероссийский день библиотек]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 27;
		}
		
	}
	

	/**
	 * Matches May 26.
	 */
	static class HolidayMay26 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российского предпринимательства]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 26;
		}
		
	}

	
	/**
	 * Matches May 25, the earliest day on which the last Sunday of May can fall.
	 */
	static class HolidayMay25 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День филолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 25;
		}
		
	}
	
	
	/**
	 * Shares May 24 with HolidayMay24A, which is added first.
	 */
	static class HolidayMay24B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День кадрового работника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 24;
		}
		
	}
	

	/**
	 * Matches May 24 together with HolidayMay24B.
	 */
	static class HolidayMay24A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День славянской письменности и культуры]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 24;
		}
		
	}
	

	/**
	 * Matches May 21.
	 */
	static class HolidayMay21 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День полярника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 21;
		}
		
	}

	/**
	 * Shares May 20 with HolidayMay20A, which is added first.
	 */
	static class HolidayMay20B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("Всемирный день врача-[[Травматология|травматолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 20;
		}
		
	}
	
	
	/**
	 * Matches May 20 together with HolidayMay20B.
	 */
	static class HolidayMay20A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Всемирный день метрологии]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 20;
		}
		
	}
	

	/**
	 * When May begins on a Monday, its Sundays are the 7th, 14th, 21st and 28th. The reference
	 * date is the 28th with count 4, so the 28th matches and the 21st does not.
	 */
	static class HolidayMayLastSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Химик|химика]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			
			// A clone, so that setting the month and weekday fields does not move the Calendar
			// that later entries read.
			Calendar cal2 = (Calendar) cal.clone();
			cal2.set(Calendar.MONTH, Calendar.MAY);
			cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			
			// cal2's month is always May after the set calls, so the first test passes only for
			// dates in May.
			return month == cal2.get(Calendar.MONTH)
					&& dayOfWeek == cal2.get(Calendar.DAY_OF_WEEK)
					&& dayOfWeekInMonth == cal2.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}

	
	/**
	 * Matches May 9. No other entry uses that day and no May weekday rule reaches it, so it is
	 * filed alone.
	 */
	static class HolidayMay09 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День Победы]]"
					+ " (праздничный день, день воинской славы России)."
					+ "День Победы [[Союз Советских Социалистических Республик|СССР]] "
					+ "и его союзников в [[Великая Отечественная война|Великой Отечественной войне]] "
					+ "[[1941]]—[[1945 год]]ов ([[1945 год]]); нерабочий в 1945—1947 годах и с 1965 года.");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 9;
		}
		
	}
	
	/**
	 * Shares May 7 with HolidayMay07A, which is added first.
	 */
	static class HolidayMay07B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Президентский_полк|Президентского полка]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 7;
		}
		
	}
	
	/**
	 * Matches May 7 together with HolidayMay07B.
	 */
	static class HolidayMay07A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День радио|День радио, праздник работников всех отраслей связи]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 7;
		}
		
	}
	
	
	/**
	 * Matches May 1. The two literals are joined into one string before Fact receives it.
	 */
	static class HolidayMay01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Первое мая (праздник)|Праздник Весны и Труда]]"
					+ " (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MAY && day == 1;
		}
		
	}
	

	/**
	 * Matches April 30.
	 */
	static class HolidayApr30 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День пожарной охраны России|День пожарной охраны]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 30;
		}
		
	}
	
	/**
	 * Matches April 28. Its text has no link markup.
	 */
	static class HolidayApr28 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("Международный день охраны труда");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 28;
		}
		
	}
	
	/**
	 * Shares April 27 with HolidayApr27A, which is added first.
	 */
	static class HolidayApr27B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российского парламентаризма]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 27;
		}
		
	}

	/**
	 * Matches April 27 together with HolidayApr27B.
	 */
	static class HolidayApr27A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Нотариус|нотариуса]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 27;
		}
		
	}

	/**
	 * Matches April 26.
	 */
	static class HolidayApr26 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День памяти погибших в радиационных авариях и катастрофах]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 26;
		}
		
	}
	

	/**
	 * Matches April 21.
	 */
	static class HolidayApr21 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Местное_самоуправление|местного самоуправления]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 21;
		}
		
	}
	
	/**
	 * Matches April 19. The text is three literals joined into one string.
	 */
	static class HolidayApr19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской полиграфии]]. "
					+ "Датой праздника предложено считать 19 апреля, когда первопечатник "
					+ "Иван Федоров начал работу над первой отечественной печатной книгой «Апостол».");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 19;
		}
		
	}
	
	/**
	 * Matches April 18.
	 */
	static class HolidayApr18 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День победы русских воинов князя [[Александр Ярославич Невский|Александра Невского]] над немецкими рыцарями на [[Чудско-Псковское озеро|Чудском озере]] ([[Ледовое побоище]], [[1242 год]]) (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 18;
		}
		
	}
	

	/**
	 * Matches April 15.
	 */
	static class HolidayApr15 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День специалиста по [[Радиоэлектронная_борьба|радиоэлектронной борьбе]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 15;
		}
		
	}
	
	static class HolidayApr2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День войск противовоздушной обороны (Россия)]] (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count for April: the second Sunday, like the first-Sunday-of-April
			// entry.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// April 8 and April 12 have fixed entries inside the 8th-to-14th window, so this fact
			// can join either of them.
			return month == Calendar.APRIL
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Matches April 12. That day can also be the second Sunday of April.
	 */
	static class HolidayApr12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День космонавтики]] (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 12;
		}
		
	}
	

	/**
	 * First Sunday of April, from the 1st to the 7th, where the count is 1. April 1 and 2 have
	 * fixed entries in that week, so they can share a day with this entry.
	 */
	static class HolidayApr1stSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День геолога]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			return month == Calendar.APRIL
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 1;
		}
		
	}
	
	/**
	 * Matches April 8.
	 */
	static class HolidayApr08 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Военный комиссариат|День сотрудников военкоматов]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 8;
		}
		
	}
	
	
	/**
	 * Matches April 2.
	 */
	static class HolidayApr02 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День единения народов]] (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 2;
		}
		
	}

	/**
	 * Matches April 1.
	 */
	static class HolidayApr01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День смеха]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.APRIL && day == 1;
		}
		
	}
	
	/**
	 * Matches March 29.
	 */
	static class HolidayMar29 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День специалиста юридической службы]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 29;
		}
		
	}

	/**
	 * Matches March 27.
	 */
	static class HolidayMar27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День внутренних войск МВД России]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 27;
		}
		
	}
	

	/**
	 * Matches March 25.
	 */
	static class HolidayMar25 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника культуры России]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 25;
		}
		
	}

	/**
	 * Matches March 23.
	 */
	static class HolidayMar23 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День работников [[Федеральная_служба_по_гидрометеорологии_и_мониторингу_окружающей_среды|гидрометеорологической службы России]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 23;
		}
		
	}

	/**
	 * Matches March 19, which falls inside the third-Sunday window of the 15th to the 21st.
	 */
	static class HolidayMar19 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День моряка-подводника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 19;
		}
		
	}

	static class HolidayMar3rdSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников торговли, бытового обслуживания населения и жилищно-коммунального хозяйства]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count for March: the third Sunday.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// March 19 lies in the 15th-to-21st window, so HolidayMar19 can match on the same day.
			return month == Calendar.MARCH
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 3;
		}
		
	}

	/**
	 * Matches March 12.
	 */
	static class HolidayMar12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников уголовно-исполнительной системы Минюста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 12;
		}
		
	}
	

	/**
	 * The link target contains a # section part, and the text after the bar is the label that is
	 * shown.
	 */
	static class HolidayMar11 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Федеральная служба Российской Федерации по контролю за оборотом наркотиков#День работника органов наркоконтроля|День работника органов наркоконтроля]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 11;
		}
		
	}
	
	
	static class HolidayMar2ndSunday implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работников геодезии и картографии]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Occurrence count for March: the second Sunday.
			int dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// March 8, 11 and 12 fall inside the 8th-to-14th window and have their own fixed
			// entries, so two facts can be filed on one of those days.
			return month == Calendar.MARCH
					&& Calendar.SUNDAY == dayOfWeek
					&& dayOfWeekInMonth == 2;
		}
		
	}
	

	/**
	 * Matches March 8.
	 */
	static class HolidayMar08 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Международный женский день]]"
					+ " (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 8;
		}
		
	}

	
	/**
	 * Matches March 1. On March 1 only one entry matches, because the first March weekday rule
	 * starts at the second Sunday.
	 */
	static class HolidayMar01 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Криминалистика|эксперта-криминалиста]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.MARCH && day == 1;
		}
		
	}
	

	/**
	 * Matches February 27. That day exists in every year, so February's length never matters here.
	 */
	static class HolidayFeb27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Силы_специальных_операций_Российской_Федерации|Сил специальных операций]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 27;
		}
		
	}

	
	/**
	 * Matches February 23.
	 */
	static class HolidayFeb23 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День защитника Отечества]]"
					+ " (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 23;
		}
		
	}
		
	/**
	 * Matches February 17.
	 */
	static class HolidayFeb17 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российских студенческих отрядов]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 17;
		}
		
	}
	
	
	/**
	 * Matches February 15.
	 */
	static class HolidayFeb15 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День памяти воинов-интернационалистов]]"
					+ " (памятная дата)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 15;
		}
		
	}
		
	/**
	 * Matches February 10.
	 */
	static class HolidayFeb10 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День дипломатического работника]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 10;
		}
		
	}
	
	
	
	/**
	 * Shares February 9 with HolidayFeb09A, which is added first.
	 */
	static class HolidayFeb09B implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День работников [[Склад|складского]] хозяйства");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 9;
		}
		
	}
	
	
	/**
	 * Matches February 9 together with HolidayFeb09B.
	 */
	static class HolidayFeb09A implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День работника [[Гражданская_авиация|гражданской авиации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 9;
		}
		
	}
	

	/**
	 * Matches February 8.
	 */
	static class HolidayFeb08 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской науки]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 8;
		}
		
	}
	
	
	/**
	 * Matches February 2. Unlike most entries, the battle name here is plain text rather than a
	 * link.
	 */
	static class HolidayFeb02 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День разгрома советскими войсками немецко-фашистских войск в Сталинградской битве"
					+ " ([[1943 год]])"
					+ " (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.FEBRUARY && day == 2;
		}
		
	}

	/**
	 * Matches January 27. No January entry uses a weekday rule, so each January date gives at most
	 * one fact.
	 */
	static class HolidayJan27 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День снятия [[Блокада_Ленинграда|блокады города Ленинграда]]"
					+ " (день воинской славы России)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 27;
		}
		
	}
	
	
	/**
	 * Matches January 25. The text is four literals joined into one string.
	 */
	static class HolidayJan25 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Татьянин день]]"
					+ " (праздник всех студентов)."
					+ " День российского студенчества,"
					+ " выходной день в высших и средних специальных учебных заведениях.");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 25;
		}
		
	}

	
	
	/**
	 * Matches January 21.
	 */
	static class HolidayJan21 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("День [[Инженерные_войска_Вооружённых_Сил_Российской_Федерации|инженерных войск]]"
					+ " (памятный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 21;
		}
		
	}
	
	
	/**
	 * Matches January 13.
	 */
	static class HolidayJan13 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День российской печати]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 13;
		}
		
	}

	
	/**
	 * Matches January 12.
	 */
	static class HolidayJan12 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[День работника прокуратуры Российской Федерации]]");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 12;
		}
		
	}
	
	
	/**
	 * The first entry added to the list, and the only one for January 7.
	 */
	static class HolidayJan07 implements Holiday {

		@Override
		public Fact getFact() {
			return new Fact("[[Рождество Христово]]"
					+ " (праздничный день)");
		}

		@Override
		public boolean isYourDay(Calendar cal) {
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return month == Calendar.JANUARY && day == 7;
		}
		
	}
}

package listitems

/** The screen that hosts the account list rows (the account screen). */
interface AccountItemListener

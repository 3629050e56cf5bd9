-- The example's shop database: companies, their contacts and their orders.
-- Loaded with org.h2.tools.RunScript into jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE
CREATE TABLE COMPANIES(ID INT PRIMARY KEY, NAME VARCHAR, CITY VARCHAR);
CREATE TABLE CONTACTS(ID INT PRIMARY KEY, COMPANY_ID INT, FIRST_NAME VARCHAR, LAST_NAME VARCHAR);
CREATE TABLE ORDERS(ID INT PRIMARY KEY, COMPANY_ID INT, PRODUCT VARCHAR, AMOUNT DECIMAL(10,2), ORDERED TIMESTAMP);

INSERT INTO COMPANIES VALUES
	(1, 'Acme Corp', 'Boston'),
	(2, 'Acme Tools', 'Denver'),
	(3, 'Globex', 'Springfield'),
	(4, 'Initech', 'Austin'),
	(5, 'All Seasons', 'Boston');

INSERT INTO CONTACTS VALUES
	(1, 1, 'Jane', 'Smith'),
	(2, 1, 'John', 'Doe'),
	(3, 2, 'Ann', 'Smithers'),
	(4, 3, 'Hank', 'Scorpio'),
	(5, 4, 'Bill', 'Lumbergh');

INSERT INTO ORDERS VALUES
	(1, 1, 'Anvil', 120.00, '2024-01-15 10:00:00'),
	(2, 1, 'Rocket Skates', 350.50, '2024-02-03 14:30:00'),
	(3, 1, 'Widget', 40.00, '2024-03-20 09:15:00'),
	(4, 2, 'Hammer', 15.00, '2024-01-31 16:45:00'),
	(5, 3, 'Widget', 20.00, '2024-02-28 11:00:00'),
	(6, 4, 'Stapler', 9.99, '2024-03-01 08:00:00');

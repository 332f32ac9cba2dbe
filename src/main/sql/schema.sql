-- MariaDB schema of newsletterDispenser. Dates that the code writes as epoch-millisecond
-- strings are text columns.

CREATE TABLE ND_adminusers (
  userID INT NOT NULL PRIMARY KEY,
  email VARCHAR(255) NOT NULL UNIQUE,
  password VARCHAR(255),
  firstName VARCHAR(255),
  lastName VARCHAR(255),
  status CHAR(1) DEFAULT 'A'
);

CREATE TABLE ND_clients (
  clientID INT NOT NULL PRIMARY KEY,
  clientname VARCHAR(255),
  description VARCHAR(255)
);

CREATE TABLE ND_emaillists (
  listID INT NOT NULL PRIMARY KEY,
  userID INT NOT NULL,
  listname VARCHAR(255),
  typeid INT NOT NULL DEFAULT 1,
  senderemail VARCHAR(255),
  sendername VARCHAR(255),
  company VARCHAR(255),
  popserver VARCHAR(255),
  popusername VARCHAR(255),
  poppassword VARCHAR(255),
  smtpserver VARCHAR(255),
  unsubscribepage TEXT,
  testemail VARCHAR(255),
  description TEXT,
  returnurl VARCHAR(255),
  bounceemail VARCHAR(255),
  bouncepopserver VARCHAR(255),
  bouncepopusername VARCHAR(255),
  bouncepoppassword VARCHAR(255)
);

CREATE TABLE ND_emailimages (
  imageID INT NOT NULL PRIMARY KEY,
  userID INT NOT NULL,
  description TEXT,
  filename VARCHAR(255),
  filetype VARCHAR(255),
  rec_status CHAR(1) DEFAULT 'A',
  audit_dt VARCHAR(20),
  imgwidth INT,
  imgheight INT,
  image LONGBLOB
);

CREATE TABLE ND_listformat (
  formatID INT NOT NULL,
  listID INT NOT NULL,
  formatname VARCHAR(255),
  PRIMARY KEY (formatID, listID)
);

CREATE TABLE ND_formatbody (
  formatID INT NOT NULL,
  listID INT NOT NULL,
  typeid INT NOT NULL,
  formatbody MEDIUMTEXT,
  PRIMARY KEY (formatID, listID, typeid)
);

CREATE TABLE ND_newsletter (
  newsletterID INT NOT NULL PRIMARY KEY,
  listID INT NOT NULL,
  title VARCHAR(255),
  audit_insert_dt VARCHAR(20),
  sent_date VARCHAR(20),
  rec_status CHAR(1) DEFAULT 'T'
);

CREATE TABLE ND_newsletterbody (
  newsletterID INT NOT NULL,
  typeID INT NOT NULL,
  newsletterbody MEDIUMTEXT,
  PRIMARY KEY (newsletterID, typeID)
);

CREATE TABLE ND_subscribers (
  subscriberID INT NOT NULL PRIMARY KEY,
  email VARCHAR(255) NOT NULL UNIQUE,
  firstname VARCHAR(255),
  lastname VARCHAR(255),
  clientID INT DEFAULT 2,
  password VARCHAR(64),
  confirmkey VARCHAR(64),
  rec_status CHAR(1) DEFAULT 'A',
  regdate VARCHAR(20),
  sourceID INT DEFAULT 0
);

CREATE TABLE ND_subscriptions (
  subscriberID INT NOT NULL,
  listID INT NOT NULL,
  PRIMARY KEY (subscriberID, listID)
);

CREATE TABLE ND_subscriptionrpt (
  listID INT NOT NULL,
  yyear INT NOT NULL,
  ymonth INT NOT NULL,
  subscriptions INT NOT NULL DEFAULT 0,
  unsubscriptions INT NOT NULL DEFAULT 0
);

CREATE TABLE ND_bouncelog (
  newsletterID INT NOT NULL,
  subscriberID INT NOT NULL,
  listID INT NOT NULL,
  audit_dt DATE
);

CREATE TABLE ND_zone (
  zoneID INT NOT NULL PRIMARY KEY,
  zonename VARCHAR(255),
  showdescription CHAR(1) DEFAULT 'N',
  informationheader TEXT,
  informationfooter TEXT,
  requestname CHAR(1) DEFAULT 'N',
  width INT DEFAULT 0,
  height INT DEFAULT 0,
  cssstyle TEXT,
  formemail VARCHAR(255),
  integrateform CHAR(1) DEFAULT 'N',
  formname VARCHAR(255)
);

CREATE TABLE ND_zonelists (
  listID INT NOT NULL,
  zoneID INT NOT NULL,
  PRIMARY KEY (zoneID, listID)
);

CREATE TABLE ND_subscribersources (
  sourceID INT NOT NULL PRIMARY KEY,
  sourcename VARCHAR(255),
  sourcetype INT NOT NULL DEFAULT 0,
  sourcepriority INT NOT NULL DEFAULT 0
);

CREATE TABLE ND_subscribersourceprop (
  sourceID INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  sourcevalue TEXT,
  PRIMARY KEY (sourceID, name)
);

-- The system root (admin user 1); change its password after the first sign-in.
INSERT INTO ND_adminusers (userID, email, password, firstName, lastName, status)
  VALUES (1, 'admin@localhost', 'admin', 'System', 'Administrator', 'A');

-- Client.TEXT and Client.HTML
INSERT INTO ND_clients (clientID, clientname, description) VALUES (1, 'Text', 'Plain text mail');
INSERT INTO ND_clients (clientID, clientname, description) VALUES (2, 'HTML', 'HTML mail');

-- Coin catalogue shipped in assets as 1.db (built by build-tools/android-build.sh with sqlite3).
-- Version 48: the steps of res/xml/update.xml for 46..48 are already applied here.
PRAGMA user_version = 48;
CREATE TABLE general (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE subgeneral (_id INTEGER PRIMARY KEY, name TEXT, id_general INTEGER, pokaz INTEGER DEFAULT 1, sort_razdel INTEGER DEFAULT 0, splav INTEGER);
CREATE TABLE monets (_id INTEGER PRIMARY KEY, id_subgeneral INTEGER, name TEXT, nominal INTEGER, year TEXT, dvor TEXT,
  raritet INTEGER DEFAULT 0, price TEXT NOT NULL DEFAULT '0', value INTEGER DEFAULT 0, quality INTEGER DEFAULT 0,
  coment TEXT DEFAULT '', myprice TEXT NOT NULL DEFAULT '', pic_revers TEXT, pic_avers TEXT, show INTEGER DEFAULT 0,
  error INTEGER DEFAULT 0, date_vipusk TEXT, tiraz TEXT, splav TEXT, massa TEXT, diametr TEXT, tolshcina TEXT, gurt TEXT,
  avers TEXT, revers TEXT, katalog TEXT, krauze TEXT, info TEXT, http TEXT);

INSERT INTO general (_id, name) VALUES (0, 'СССР: серебро');
INSERT INTO general (_id, name) VALUES (1, 'СССР: палладий');
INSERT INTO general (_id, name) VALUES (2, 'СССР: платина');
INSERT INTO general (_id, name) VALUES (3, 'СССР: золото');
INSERT INTO general (_id, name) VALUES (4, 'СССР: инвестиционные');
INSERT INTO general (_id, name) VALUES (5, 'Россия: серебро');
INSERT INTO general (_id, name) VALUES (6, 'Россия: палладий');
INSERT INTO general (_id, name) VALUES (7, 'Россия: платина');
INSERT INTO general (_id, name) VALUES (8, 'Россия: серебро/золото');
INSERT INTO general (_id, name) VALUES (9, 'Россия: золото');
INSERT INTO general (_id, name) VALUES (10, 'Россия: инвестиционные');

INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (0, 'Олимпиада-80', 0, 0, 0);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (1, '1000-летие крещения Руси', 0, 1, 0);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (2, '1000-летие крещения Руси', 1, 2, 1);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (3, '500-летие единого Русского государства', 1, 3, 1);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (4, 'Олимпиада-80', 2, 4, 2);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (5, '1000-летие крещения Руси', 2, 5, 2);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (6, 'Олимпиада-80', 3, 6, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (7, '1000-летие крещения Руси', 3, 7, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (8, 'Червонец «Сеятель» 1975–1978', 4, 8, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (9, 'Червонец «Сеятель» 1979–1982', 4, 9, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (10, 'Красная книга', 5, 10, 0);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (11, 'Знаки зодиака', 5, 11, 0);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (12, 'Русский балет', 6, 12, 1);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (13, 'Памятные монеты', 6, 13, 1);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (14, 'Русский балет', 7, 14, 2);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (15, 'Памятные монеты', 7, 15, 2);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (16, 'Памятные монеты 1990-х', 8, 16, 3);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (17, 'Памятные монеты 2000-х', 8, 17, 3);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (18, 'Сочи 2014', 9, 18, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (19, 'Чемпионат мира по футболу 2018', 9, 19, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (20, 'Георгий Победоносец (золото)', 10, 20, 4);
INSERT INTO subgeneral (_id, name, id_general, sort_razdel, splav) VALUES (21, 'Георгий Победоносец (серебро)', 10, 21, 0);

INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (0, 0, 'Эмблема Олимпиады', 500, '1977', 'ЛМД', 0, '1500', 0, 0, 0, 'Серебро 900', '16,67', '33', 'olymp77-5', 'coins/r0', 'coins/a0');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (1, 0, 'Эмблема Олимпиады', 1000, '1977', 'ЛМД', 0, '2500', 0, 0, 0, 'Серебро 900', '33,3', '39', 'olymp77-10', 'coins/r1', 'coins/a1');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (2, 0, 'Эмблема Олимпиады', 1000, '1977', 'ММД', 1, '4000', 0, 1, 0, 'Серебро 900', '33,3', '39', NULL, 'coins/r2', 'coins/a2');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (3, 1, 'Софийский собор в Киеве', 300, '1988', 'ЛМД', 0, '2000', 0, 0, 0, 'Серебро 900', '34,56', '39', NULL, 'coins/r3', 'coins/a3');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (4, 1, 'Памятник Владимиру в Киеве', 300, '1988', 'ММД', 0, '0', 0, 0, 1, 'Серебро 900', '34,56', '39', NULL, 'coins/r4', 'coins/a4');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (5, 2, 'Памятник Владимиру в Киеве', 2500, '1988', 'ЛМД', 0, '45000', 0, 0, 0, 'Палладий 999', '31,1', '37', NULL, 'coins/r5', 'coins/a5');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (6, 3, 'Собор Покрова на Рву', 2500, '1989', 'ЛМД', 0, '45000', 0, 0, 0, 'Палладий 999', '31,1', '37', NULL, 'coins/r6', 'coins/a6');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (7, 3, 'Успенский собор в Москве', 2500, '1990', 'ЛМД', 1, '50000', 0, 0, 0, 'Палладий 999', '31,1', '37', NULL, 'coins/r7', 'coins/a7');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (8, 4, 'Эмблема Олимпиады', 15000, '1977', 'ЛМД', 0, '90000', 0, 0, 0, 'Платина 999', '15,55', '29', NULL, 'coins/r8', 'coins/a8');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (9, 4, 'Олимпийский стадион', 15000, '1980', 'ЛМД', 0, '90000', 0, 0, 0, 'Платина 999', '15,55', '29', NULL, 'coins/r9', 'coins/a9');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (10, 5, 'Крещение Руси', 15000, '1988', 'ЛМД', 0, '120000', 0, 0, 0, 'Платина 999', '15,55', '29', NULL, 'coins/r10', 'coins/a10');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (11, 5, 'Ярослав Мудрый', 15000, '1988', 'ЛМД', 2, '0', 8, 0, 0, 'Платина 999', '15,55', '29', NULL, 'coins/r11', 'coins/a11');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (12, 6, 'Эмблема Олимпиады', 10000, '1977', 'ММД', 0, '95000', 0, 0, 0, 'Золото 900', '17,28', '30', NULL, 'coins/r12', 'coins/a12');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (13, 6, 'Олимпийский огонь', 10000, '1980', 'ММД', 0, '95000', 0, 0, 0, 'Золото 900', '17,28', '30', NULL, 'coins/r13', 'coins/a13');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (14, 7, 'Софийский собор в Киеве', 5000, '1988', 'ММД', 0, '60000', 0, 0, 0, 'Золото 999', '7,78', '22,6', NULL, 'coins/r14', 'coins/a14');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (15, 7, 'Памятник Владимиру в Киеве', 10000, '1988', 'ММД', 2, '0', 0, 0, 0, 'Золото 999', '17,28', '30', NULL, 'coins/r15', 'coins/a15');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (16, 8, 'Червонец «Сеятель»', 1000, '1975', 'ЛМД', 0, '65000', 0, 0, 0, 'Золото 900', '8,6', '22,6', 'chervonets', 'coins/r16', 'coins/a16');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (17, 8, 'Червонец «Сеятель»', 1000, '1976', 'ЛМД', 0, '65000', 0, 0, 0, 'Золото 900', '8,6', '22,6', 'chervonets', 'coins/r17', 'coins/a17');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (18, 9, 'Червонец «Сеятель»', 1000, '1980', 'ММД', 0, '65000', 0, 0, 0, 'Золото 900', '8,6', '22,6', 'chervonets', 'coins/r18', 'coins/a18');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (19, 9, 'Червонец «Сеятель»', 1000, '1982', 'ММД', 1, '70000', 0, 0, 0, 'Золото 900', '8,6', '22,6', 'chervonets', 'coins/r19', 'coins/a19');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (20, 10, 'Краснозобая казарка', 100, '1994', 'ЛМД', 0, '2500', 0, 0, 0, 'Серебро 500', '14,4', '31', NULL, 'coins/r20', 'coins/a20');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (21, 10, 'Среднеазиатская кобра', 100, '1994', 'ЛМД', 0, '2500', 0, 0, 0, 'Серебро 500', '14,4', '31', NULL, 'coins/r21', 'coins/a21');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (22, 11, 'Овен', 200, '2002', 'СПМД', 0, '3000', 0, 0, 0, 'Серебро 925', '15,55', '33', NULL, 'coins/r22', 'coins/a22');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (23, 11, 'Телец', 200, '2002', 'СПМД', 0, '3000', 0, 0, 0, 'Серебро 925', '15,55', '33', NULL, 'coins/r23', 'coins/a23');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (24, 12, 'Спящая красавица', 2500, '1993', 'ЛМД', 0, '40000', 0, 0, 0, 'Палладий 999', '31,1', '37', NULL, 'coins/r24', 'coins/a24');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (25, 12, 'Лебединое озеро', 2500, '1994', 'ЛМД', 0, '40000', 0, 0, 0, 'Палладий 999', '31,1', '37', NULL, 'coins/r25', 'coins/a25');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (26, 13, 'Памятная монета', 500, '1995', 'ЛМД', 0, '0', 0, 0, 0, 'Палладий 999', '7,78', '22,6', NULL, 'coins/r26', 'coins/a26');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (27, 13, 'Памятная монета', 1000, '1995', 'ЛМД', 0, '20000', 0, 0, 0, 'Палладий 999', '15,55', '30', NULL, 'coins/r27', 'coins/a27');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (28, 14, 'Балерина', 15000, '1993', 'ЛМД', 0, '90000', 0, 0, 0, 'Платина 999', '15,55', '30', NULL, 'coins/r28', 'coins/a28');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (29, 14, 'Балерина', 15000, '1994', 'ЛМД', 0, '90000', 0, 0, 0, 'Платина 999', '15,55', '30', NULL, 'coins/r29', 'coins/a29');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (30, 15, 'Памятная монета', 2500, '1995', 'ЛМД', 0, '30000', 0, 0, 0, 'Платина 999', '3,11', '16', NULL, 'coins/r30', 'coins/a30');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (31, 15, 'Памятная монета', 15000, '1995', 'ЛМД', 1, '100000', 0, 0, 0, 'Платина 999', '15,55', '30', NULL, 'coins/r31', 'coins/a31');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (32, 16, 'Памятная монета', 5000, '1996', 'ММД', 0, '70000', 0, 0, 0, 'Серебро 900, золото 900', '8,64', '27', NULL, 'coins/r32', 'coins/a32');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (33, 16, 'Памятная монета', 5000, '1997', 'ММД', 0, '70000', 0, 0, 0, 'Серебро 900, золото 900', '8,64', '27', NULL, 'coins/r33', 'coins/a33');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (34, 17, 'Памятная монета', 5000, '2001', 'СПМД', 0, '75000', 0, 0, 0, 'Серебро 925, золото 999', '8,7', '27', NULL, 'coins/r34', 'coins/a34');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (35, 17, 'Памятная монета', 5000, '2003', 'СПМД', 0, '75000', 0, 0, 0, 'Серебро 925, золото 999', '8,7', '27', NULL, 'coins/r35', 'coins/a35');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (36, 18, 'Эмблема Игр', 5000, '2011', 'СПМД', 0, '70000', 0, 0, 0, 'Золото 999', '7,89', '22,6', NULL, 'coins/r36', 'coins/a36');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (37, 18, 'Эмблема Игр', 10000, '2011', 'СПМД', 0, '140000', 0, 0, 0, 'Золото 999', '15,72', '30', NULL, 'coins/r37', 'coins/a37');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (38, 19, 'Эмблема чемпионата', 5000, '2016', 'ММД', 0, '70000', 0, 0, 0, 'Золото 999', '7,89', '22,6', NULL, 'coins/r38', 'coins/a38');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (39, 19, 'Кубок чемпионата', 5000, '2018', 'ММД', 0, '70000', 0, 0, 0, 'Золото 999', '7,89', '22,6', NULL, 'coins/r39', 'coins/a39');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (40, 20, 'Георгий Победоносец', 5000, '2006', 'ММД', 0, '65000', 0, 0, 0, 'Золото 999', '7,78', '22,6', 'pobedonosec', 'coins/r40', 'coins/a40');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (41, 20, 'Георгий Победоносец', 5000, '2008', 'СПМД', 0, '65000', 0, 0, 0, 'Золото 999', '7,78', '22,6', 'pobedonosec', 'coins/r41', 'coins/a41');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (42, 21, 'Георгий Победоносец', 300, '2009', 'СПМД', 0, '3500', 0, 0, 0, 'Серебро 999', '31,1', '39', 'pobedonosec', 'coins/r42', 'coins/a42');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (43, 21, 'Георгий Победоносец', 300, '2010', 'ММД', 0, '3500', 0, 0, 0, 'Серебро 999', '31,1', '39', 'pobedonosec', 'coins/r43', 'coins/a43');
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (44, 18, 'Эмблема Игр', 100000, '2011', 'СПМД', 0, '700000', 0, 0, 0, 'Золото 999', '156,5', '50', NULL, 'coins/r44', 'coins/a44');
-- added by update step 46
INSERT INTO monets (_id, id_subgeneral, name, nominal, year, dvor, raritet, price, quality, show, error, splav, massa, diametr, http, pic_revers, pic_avers) VALUES (45, 21, 'Георгий Победоносец', 300, '2011', 'СПМД', 0, '3500', 0, 0, 0, 'Серебро 999', '31,1', '39', 'pobedonosec', 'coins/r45', 'coins/a45');
